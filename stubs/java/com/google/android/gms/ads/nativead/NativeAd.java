// Stand-in for Google Mobile Ads: a native ad whose texts are the assets served for its unit.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

import java.util.Map;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final Map<String, String> assets;
    private final AdListener adListener;
    private boolean destroyed = false;

    public NativeAd(Map<String, String> assets, AdListener adListener) {
        this.assets = assets;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return assets.get("headline");
    }

    public String getBody() {
        return assets.get("body");
    }

    public String getCallToAction() {
        return assets.get("call_to_action");
    }

    public void destroy() {
        destroyed = true;
    }

    // A tap on a registered asset view of a NativeAdView.
    void recordClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    void recordImpression() {
        if (!destroyed && adListener != null) {
            adListener.onAdImpression();
        }
    }
}
