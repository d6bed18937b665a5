// Stand-in for Vungle's Banners: a loaded banner placement gives one plain banner view.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

public class Banners {

    private static final Map<String, AdConfig.AdSize> loadedBanners = new HashMap<>();

    public static void loadBanner(String placementId, BannerAdConfig bannerAdConfig, LoadAdCallback callback) {
        Vungle.HANDLER.post(() -> {
            String error = Vungle.loadError(placementId);
            if (error != null) {
                callback.onError(placementId, new VungleException(error));
            } else {
                loadedBanners.put(placementId, bannerAdConfig.getAdSize());
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize adSize) {
        return adSize != null && adSize == loadedBanners.get(placementId);
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig bannerAdConfig, PlayAdCallback callback) {
        if (!canPlayAd(placementId, bannerAdConfig.getAdSize())) {
            return null;
        }
        loadedBanners.remove(placementId);
        // The returned banner is an empty view and the PlayAdCallback is ignored, so no play
        // events follow, unlike Vungle.
        return new VungleBanner(Vungle.appContext, bannerAdConfig.getAdSize());
    }
}
