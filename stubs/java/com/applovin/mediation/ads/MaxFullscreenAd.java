// Stand-in part shared by the AppLovin MAX full-screen ads: load, ready state and show.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

class MaxFullscreenAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtras = new HashMap<>();
    private MaxAdListener listener;
    private MaxAd loadedAd;
    private boolean destroyed;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    /**
     * Every load with a non-empty unit id succeeds, with no network request and no no-fill failure
     * as in the MAX SDK.
     */
    void load() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                loadedAd = null;
                listener.onAdLoadFailed(adUnitId, error("ad unit id is empty"));
                return;
            }
            loadedAd = ad(localExtras);
            listener.onAdLoaded(loadedAd);
        });
    }

    boolean isReady() {
        return !destroyed && loadedAd != null;
    }

    /**
     * No ad is played. Displayed, a reward for rewarded listeners, and hidden are all reported
     * together in one main-looper task.
     */
    void show() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(null, error("no ad is ready to show"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                });
            }
            listener.onAdHidden(ad);
        });
    }

    void destroy() {
        destroyed = true;
        loadedAd = null;
        listener = null;
    }

    // an APS bid handed in through the local extras enters the auction; with no other bidder here it wins
    static MaxAd ad(Map<String, Object> localExtras) {
        final String network = localExtras.get("amazon_ad_response") != null ? "APS" : "AppLovin";
        return new MaxAd() {
            @Override
            public String getNetworkName() {
                return network;
            }
        };
    }

    static MaxError error(String message) {
        return new MaxError() {
            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
