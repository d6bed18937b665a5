/*
 * Adapts a Mintegral interstitial ad from the MkMintegralPlugin base class to the Google Mobile
 * Ads mediation interface. loadAd reads the server parameter string, parses it into an
 * AdUnitConfig, registers this object as its own plugin listener and asks the base class for a
 * full-screen ad. The base class then reports back through the MkAdPluginListener methods. A load
 * failure goes to the load callback. A successful load stores the interstitial callback that the
 * click, open, show-failure and close events use, so those events depend on a successful load
 * having come first.
 */
package com.common.android.mkcustomevent;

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
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class MintegralInterstitialCustomEventLoader extends MkMintegralPlugin implements MkAdPluginListener, MediationInterstitialAd {

    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;

    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;

    /**
     * Null until onAdPluginLoaded stores the value returned by onSuccess.
     */
    private MediationInterstitialAdCallback interstitialAdCallback;

    private static final String TAG = "InterstitialCustomEvent";

    public MintegralInterstitialCustomEventLoader(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                                  MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    public void loadAd() {
        Log.i(TAG, "Begin loading interstitial ad.");

        // An empty or missing parameter fails the load before any plugin work starts.
        String serverParameter = mediationInterstitialAdConfiguration.getServerParameters().getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD); //parameter
        if (TextUtils.isEmpty(serverParameter)) {
            mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventNoAdIdError());
            return;
        }
        Log.d(TAG, "Received server parameter.");
        // A null result means the string could not be turned into a config, and it leads to the
        // invalid-parameter failure below.
        AdUnitConfig adUnitConfig = MintegralServerParameter.parseFromServerParameter(serverParameter);
        if (adUnitConfig != null) {
            // The listener is set before the request so that the load results produced by
            // requestFullScreenAd reach this object.
            setMkAdPluginListener(this);
            // Only the full-screen flag is set, not the reward flag, which is what separates this
            // config from the rewarded loader's.
            adUnitConfig.setIsFullScreenAd(true);
            setAdUnitConfig(adUnitConfig);
            requestFullScreenAd();
        } else {
            mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventWithError("Mintegral SDK Server parameter is invalid"));
        }

    }

    @Override
    public void showAd(Context context) {
        Log.d(TAG, "The interstitial ad was shown.");
        // The context is not used; the base class shows the full-screen ad it loaded.
        showInterstitialOrRewardAd();
    }


    @Override
    public void onAdPluginLoaded() {
        // onSuccess hands this object to the mediation layer and returns the callback used for
        // every later ad event.
        interstitialAdCallback = mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdPluginFailedToLoad(String failMsg) {
        // The plugin's failure message is dropped; the mediation layer only sees the UNKNOWN code.
        mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventMediationSdkError(
                CustomEventErrorCode.UNKNOWN));
    }

    @Override
    public void onAdPluginClicked() {
        interstitialAdCallback.reportAdClicked();
    }

    @Override
    public void onAdPluginOpened() {
        interstitialAdCallback.onAdOpened();
    }

    @Override
    public void onAdPluginOpenFailed(String failMsg) {
        interstitialAdCallback.onAdFailedToShow(MintegralCustomEventError.createCustomEventWithError(failMsg));
    }

    @Override
    public void onAdPluginClosed(AdCloseType adCloseType, String... params) {
        // The close type and params are ignored, so every close is reported the same way.
        interstitialAdCallback.onAdClosed();
    }

    @Override
    public void onAdPluginBeforeToLoad() {

    }
}
