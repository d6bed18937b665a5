/*
 * Bridges a mediation rewarded-ad request to the AppLovin-backed plugin it extends. loadAd builds
 * an AdUnitConfig from the server parameter, marks it as a reward ad and requests a full-screen
 * ad. A successful load hands this object to the mediation callback, and the rewarded callback it
 * returns then receives click, open, failure and close events. Showing requires an Activity
 * context, and a reward is granted only when the plugin reports that the ad was closed after
 * completion.
 */
package com.common.android.mkcustomevent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkapplovinadapter.MkAppLovinPlugin;
import com.common.android.utils.TLog;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

public class ApplovinRewardedCustomEventLoader extends MkAppLovinPlugin implements MkAdPluginListener, MediationRewardedAd {
    private static final String TAG = "RewardedCustomEvent";
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    /**
     * Obtained from onSuccess in onAdPluginLoaded. showAd and the click, open, open-failed and
     * close handlers use it, so they rely on a load having succeeded first.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    public ApplovinRewardedCustomEventLoader(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                                             MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    public void loadAd() {
        Log.i(TAG, "Begin loading rewarded ad.");
        String serverParameter = this.mediationRewardedAdConfiguration.getServerParameters().getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
        if(TextUtils.isEmpty(serverParameter)) {
            this.mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventNoAdIdError());
        } else {
            Log.d(TAG, "Received server parameter.");
            setMkAdPluginListener(this);
            AdUnitConfig adUnitConfig = new AdUnitConfig();
            adUnitConfig.setAdUnit(serverParameter);
            // Flags the unit as rewarded before the config is applied, which the interstitial
            // loader does not do for its own full-screen request.
            adUnitConfig.setIsRewardAd(true);
            setAdUnitConfig(adUnitConfig);
            requestFullScreenAd();
        }
    }

    @Override
    public void showAd(Context context) {
        // A non-Activity context, including null, is reported as a show failure through the
        // rewarded callback, and the plugin is not asked to show.
        if(!(context instanceof Activity)) {
            this.rewardedAdCallback.onAdFailedToShow(ApplovinCustomEventError.createCustomEventNoActivityContextError());
            Log.d(TAG, "The rewarded ad failed to show.");
        } else {
            showInterstitialOrRewardAd();
        }
    }

    @Override
    public void onAdPluginBeforeToLoad() {

    }

    @Override
    public void onAdPluginLoaded() {
        this.rewardedAdCallback = this.mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdPluginFailedToLoad(String error) {
        // Unlike the banner and interstitial loaders, this one passes the plugin's error text
        // through to the mediation failure.
        this.mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventWithError(error));
        TLog.e(TAG," mediationAdLoadCallback.onFailure:" + error);
    }

    @Override
    public void onAdPluginClicked() {
        this.rewardedAdCallback.reportAdClicked();
    }

    @Override
    public void onAdPluginOpened() {
        this.rewardedAdCallback.onAdOpened();
    }

    @Override
    public void onAdPluginOpenFailed(String error) {
        this.rewardedAdCallback.onAdFailedToShow(ApplovinCustomEventError.createCustomEventWithError(error));
    }

    @Override
    public void onAdPluginClosed(AdCloseType type, String... params) {
        // Only a COMPLETED close type grants a reward; any other close type just reports the
        // close.
        if(type == AdCloseType.COMPLETED) {
            // The reward is fixed at an amount of 1 with type "rewardType", whatever ad unit was
            // loaded.
            RewardItem rewardItem = new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "rewardType";
                }
            };
            Log.d(TAG, "The user earned a reward.");
            // The reward is reported before the close, so the callback receives the earn event and
            // then the close event, in that order.
            this.rewardedAdCallback.onUserEarnedReward(rewardItem);
        }
        this.rewardedAdCallback.onAdClosed();
    }

}
