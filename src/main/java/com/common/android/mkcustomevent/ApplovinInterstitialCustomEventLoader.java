/*
 * Bridges a mediation interstitial request to the AppLovin-backed plugin it extends. loadAd takes
 * the ad unit id from the server parameters, configures the plugin, registers itself as listener
 * and requests a full-screen ad. When the plugin reports a load, this object is handed to the
 * mediation callback. The interstitial callback it returns then receives the later click, open,
 * show-failure and close events. showAd tells the plugin to display the loaded ad.
 */
package com.common.android.mkcustomevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.CustomEventErrorCode;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkapplovinadapter.MkAppLovinPlugin;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class ApplovinInterstitialCustomEventLoader extends MkAppLovinPlugin implements MkAdPluginListener, MediationInterstitialAd {
    private static final String TAG = "InterstitialCustomEvent";
    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;
    /**
     * Set from onSuccess when the plugin reports a load. The click, open, open-failed and close
     * handlers all call through it, so they assume a successful load came first.
     */
    private MediationInterstitialAdCallback interstitialAdCallback;
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;

    public ApplovinInterstitialCustomEventLoader(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                                 MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    public void loadAd() {
        Log.i(TAG, "Begin loading interstitial ad.");
        String serverParameter = this.mediationInterstitialAdConfiguration.getServerParameters().getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
        // With a missing or empty ad unit id the load fails immediately, and the plugin is not
        // asked for an ad.
        if(TextUtils.isEmpty(serverParameter)) {
            this.mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventNoAdIdError());
        } else {
            Log.d(TAG, "Received server parameter.");
            // The listener is registered before the request so that the plugin's load result
            // reaches onAdPluginLoaded or onAdPluginFailedToLoad here.
            setMkAdPluginListener(this);
            AdUnitConfig adUnitConfig = new AdUnitConfig();
            adUnitConfig.setAdUnit(serverParameter);
            setAdUnitConfig(adUnitConfig);
            requestFullScreenAd();
        }
    }

    @Override
    public void showAd(Context context) {
        Log.d(TAG, "The interstitial ad was shown.");
        // The context argument is not used; display is left to the plugin's own show call.
        showInterstitialOrRewardAd();
    }

    @Override
    public void onAdPluginBeforeToLoad() {
        
    }

    @Override
    public void onAdPluginLoaded() {
        this.interstitialAdCallback = this.mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdPluginFailedToLoad(String error) {
        // A load failure loses the plugin's message and maps to the generic UNKNOWN code, whereas
        // the show-failure handler below forwards the plugin's error text.
        this.mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventMediationSdkError(CustomEventErrorCode.UNKNOWN));
    }

    @Override
    public void onAdPluginClicked() {
        this.interstitialAdCallback.reportAdClicked();
    }

    @Override
    public void onAdPluginOpened() {
        this.interstitialAdCallback.onAdOpened();
    }

    @Override
    public void onAdPluginOpenFailed(String error) {
        this.interstitialAdCallback.onAdFailedToShow(ApplovinCustomEventError.createCustomEventWithError(error));
    }

    @Override
    public void onAdPluginClosed(AdCloseType type, String... params) {
        this.interstitialAdCallback.onAdClosed();
    }

}
