// Stand-in for Google Mobile Ads: loads native and custom-format ads from the assets served for the unit.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Map;

public class AdLoader {

    private final Builder b;
    private boolean loading = false;

    private AdLoader(Builder builder) {
        b = builder;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        MobileAds.post(() -> {
            loading = false;
            LoadAdError error = MobileAds.checkRequest(b.adUnitId, true);
            if (error != null) {
                if (b.adListener != null) b.adListener.onAdFailedToLoad(error);
                return;
            }
            Map<String, String> assets = MobileAds.getServedAssets(b.adUnitId);
            if (b.customFormatListener != null) {
                b.customFormatListener.onCustomFormatAdLoaded(new CustomFormatAd(b, assets));
            } else if (b.nativeListener != null) {
                b.nativeListener.onNativeAdLoaded(new NativeAd(assets, b.adListener));
            }
            if (b.adListener != null) b.adListener.onAdLoaded();
        });
    }

    public void loadAd(AdManagerAdRequest request) {
        loadAd((AdRequest) request);
    }

    private static class CustomFormatAd implements NativeCustomFormatAd {
        private final Builder b;
        private final Map<String, String> assets;
        private boolean destroyed = false;

        CustomFormatAd(Builder b, Map<String, String> assets) {
            this.b = b;
            this.assets = assets;
        }

        @Override
        public CharSequence getText(String assetName) {
            return destroyed ? null : assets.get(assetName);
        }

        @Override
        public String getCustomFormatId() {
            return b.formatId;
        }

        @Override
        public void performClick(String assetName) {
            if (!destroyed && b.customClickListener != null) b.customClickListener.onCustomClick(this, assetName);
            if (!destroyed && b.adListener != null) b.adListener.onAdClicked();
        }

        @Override
        public void recordImpression() {
            if (!destroyed && b.adListener != null) b.adListener.onAdImpression();
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private String formatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatListener;
        private NativeCustomFormatAd.OnCustomClickListener customClickListener;
        private NativeAdOptions nativeAdOptions;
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
            this.formatId = formatId;
            customFormatListener = loadedListener;
            customClickListener = clickListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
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
