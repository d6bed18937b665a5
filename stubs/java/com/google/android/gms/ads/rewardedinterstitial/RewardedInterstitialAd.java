// Stand-in for Google Mobile Ads: a rewarded interstitial ad; it gives its reward before it is dismissed.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class RewardedInterstitialAd {

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown = false;

    private RewardedInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, RewardedInterstitialAdLoadCallback loadCallback) {
        MobileAds.post(() -> {
            LoadAdError error = MobileAds.checkRequest(adUnitId, false);
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new RewardedInterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The reward is fixed at 1, typed by unit id; the library's comes from the unit's settings.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        boolean wasShown = shown;
        shown = true;
        MobileAds.present(wasShown, callback, listener, adUnitId);
    }
}
