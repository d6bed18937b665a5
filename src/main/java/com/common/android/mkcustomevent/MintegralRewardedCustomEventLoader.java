/*
 * Adapts a Mintegral rewarded ad from MkMintegralPlugin to the Google Mobile Ads rewarded
 * mediation interface. Loading follows the same path as the interstitial loader: the server
 * parameter string is parsed into an AdUnitConfig, this object becomes the plugin listener, and a
 * full-screen request is made. Here the config is also flagged as a reward ad. The callback
 * returned by a successful load is kept in rewardedAdCallback and receives the click, open,
 * show-failure, reward and close events. Showing requires an Activity context, and a reward is
 * granted only when the plugin reports a COMPLETED close.
 */
package com.common.android.mkcustomevent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.CustomEventErrorCode;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkmintegralplugin.MkMintegralPlugin;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

public class MintegralRewardedCustomEventLoader extends MkMintegralPlugin implements MkAdPluginListener, MediationRewardedAd {

    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;

    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;

    /**
     * Null until onAdPluginLoaded stores the value from onSuccess; showAd and the event methods
     * read it.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    private static final String TAG = "RewardedCustomEvent";

    public MintegralRewardedCustomEventLoader(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                                              MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    public void loadAd() {
        Log.i(TAG, "Begin loading rewarded ad.");

        // A missing or empty parameter fails the load with the no-ad-id error and skips parsing.
        String serverParameter = mediationRewardedAdConfiguration.getServerParameters().getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
        if (TextUtils.isEmpty(serverParameter)) {
            mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventNoAdIdError());
            return;
        }
        Log.d(TAG, "Received server parameter.");
        AdUnitConfig adUnitConfig = MintegralServerParameter.parseFromServerParameter(serverParameter);
        if (adUnitConfig != null) {
            setMkAdPluginListener(this);
            adUnitConfig.setIsFullScreenAd(true);
            // Unlike the interstitial loader, this config carries the reward flag alongside the
            // full-screen flag.
            adUnitConfig.setIsRewardAd(true);
            setAdUnitConfig(adUnitConfig);
            requestFullScreenAd();
        } else {
            mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventWithError("Mintegral SDK Server parameter is invalid"));
        }

    }

    @Override
    public void showAd(Context context) {
        // A non-Activity context, null included since instanceof is false for null, fails the show
        // through the rewarded callback and never reaches the plugin.
        if (!(context instanceof Activity)) {
            rewardedAdCallback.onAdFailedToShow(MintegralCustomEventError.createCustomEventNoActivityContextError());
            Log.d(TAG, "The rewarded ad failed to show.");
            return;
        }

        // The context is only checked, not passed on; the base class shows the loaded ad.
        showInterstitialOrRewardAd();
    }

    @Override
    public void onAdPluginLoaded() {
        rewardedAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdPluginFailedToLoad(String failMsg) {
        // As in the interstitial loader, failMsg is discarded and only the UNKNOWN code reaches
        // the mediation layer.
        mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventMediationSdkError(
                CustomEventErrorCode.UNKNOWN));
    }

    @Override
    public void onAdPluginClicked() {
        rewardedAdCallback.reportAdClicked();
    }

    @Override
    public void onAdPluginOpened() {
        rewardedAdCallback.onAdOpened();
    }

    @Override
    public void onAdPluginOpenFailed(String failMsg) {
        rewardedAdCallback.onAdFailedToShow(MintegralCustomEventError.createCustomEventWithError(failMsg));
    }

    @Override
    public void onAdPluginClosed(AdCloseType adCloseType, String... params) {
        // Any AdCloseType other than COMPLETED skips the reward and goes straight to onAdClosed;
        // params are never read.
        if (adCloseType == AdCloseType.COMPLETED) {

            // normal close,user earned reward
            RewardItem reward = new RewardItem() {
                // The reward is fixed at type "rewardType" with amount 1 for every completed view,
                // whatever the ad unit.
                @Override
                public String getType() {
                    return "rewardType";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            };

            Log.d(TAG, "The user earned a reward.");
            rewardedAdCallback.onUserEarnedReward(reward);
        }
        // This runs for every close type, and on a completed view it comes after
        // onUserEarnedReward, so the reward is reported before the close.
        rewardedAdCallback.onAdClosed();
    }

    @Override
    public void onAdPluginBeforeToLoad() {

    }
}
