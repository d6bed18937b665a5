// Stand-in for Google Mobile Ads: the view that holds a native ad; taps on its asset views are the ad's clicks.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        for (View v : new View[]{headlineView, bodyView, callToActionView}) {
            if (v != null) {
                v.setOnClickListener(view -> nativeAd.recordClick());
            }
        }
        ad.recordImpression();
    }

    public void destroy() {
        nativeAd = null;
    }
}
