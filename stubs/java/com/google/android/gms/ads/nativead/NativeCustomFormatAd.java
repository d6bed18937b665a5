// Stand-in for Google Mobile Ads: a custom-format native ad whose assets are those served for its unit.
package com.google.android.gms.ads.nativead;

public interface NativeCustomFormatAd {

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }

    CharSequence getText(String assetName);

    void destroy();
}
