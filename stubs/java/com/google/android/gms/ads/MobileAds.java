// Stand-in for Google Mobile Ads: the local "ad server" that answers every ad request of this stand-in.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {

    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private static final Map<String, Map<String, String>> servedAssets = new HashMap<>();
    private static Handler mainHandler;

    /**
     * The ad server's part: the assets (e.g. "target_txt", "image_url", "video_url", "headline") served
     * for a native or custom-format ad unit. A unit with none fails to load with no fill.
     */
    public static synchronized void serveNativeAssets(String adUnitId, Map<String, String> assets) {
        servedAssets.put(adUnitId, assets == null ? null : new HashMap<>(assets));
    }

    static synchronized Map<String, String> getServedAssets(String adUnitId) {
        return servedAssets.get(adUnitId);
    }

    /** Runs on the main thread later, as the service answers. */
    public static synchronized void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    /** Null when the request can be served, else the load error. */
    public static LoadAdError checkRequest(String adUnitId, boolean needsAssets) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "Invalid request: empty ad unit id", ERROR_DOMAIN);
        }
        if (needsAssets && getServedAssets(adUnitId) == null) {
            return new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill", ERROR_DOMAIN);
        }
        return null;
    }

    /**
     * Shows a full-screen ad once: shown, impression, the reward (one, of the unit's name, if a listener), then
     * dismissed, each on the main thread; an ad already shown fails to show.
     */
    public static void present(boolean alreadyShown, FullScreenContentCallback cb, OnUserEarnedRewardListener rewardListener, String adUnitId) {
        if (alreadyShown) {
            post(() -> {
                if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown.", ERROR_DOMAIN));
            });
            return;
        }
        post(() -> {
            if (cb != null) cb.onAdShowedFullScreenContent();
        });
        post(() -> {
            if (cb != null) cb.onAdImpression();
        });
        if (rewardListener != null) {
            post(() -> rewardListener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return adUnitId;
                }
            }));
        }
        post(() -> {
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
