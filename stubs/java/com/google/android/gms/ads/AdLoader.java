// Stand-in for Google Mobile Ads: loads native and custom-format ads from the assets served for the unit.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Map;

public class AdLoader {

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            LoadAdError error = MobileAds.checkRequest(builder.adUnitId, true);
            if (error != null) {
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(error);
                return;
            }
            Map<String, String> assets = MobileAds.getServedAssets(builder.adUnitId);
            // When both listeners are set the custom format always wins, while the Google SDK
            // delivers whichever type was served.
            if (builder.customFormatListener != null) {
                builder.customFormatListener.onCustomFormatAdLoaded(new CustomFormatAd(assets));
            } else if (builder.nativeListener != null) {
                builder.nativeListener.onNativeAdLoaded(new NativeAd(assets, builder.adListener));
            }
            if (builder.adListener != null) builder.adListener.onAdLoaded();
        });
    }

    private static class CustomFormatAd implements NativeCustomFormatAd {
        private final Map<String, String> assets;
        private boolean destroyed = false;

        CustomFormatAd(Map<String, String> assets) {
            this.assets = assets;
        }

        @Override
        public CharSequence getText(String assetName) {
            return destroyed ? null : assets.get(assetName);
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String formatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            // The format id and click listener are ignored, so any id loads and clicks reach no
            // listener, unlike the Google SDK.
            customFormatListener = loadedListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // Options are dropped, while the Google SDK applies them to the loaded native ad.
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
