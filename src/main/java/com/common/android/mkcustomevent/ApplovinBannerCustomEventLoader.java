/*
 * Bridges a mediation banner request to the AppLovin-backed plugin it extends. loadAd reads the ad
 * unit id from the mediation server parameters, wraps it in an AdUnitConfig, registers itself as
 * the plugin listener and asks for a banner. Plugin events then come back through the listener
 * methods. A successful load hands this object to the mediation callback, which returns the banner
 * callback used later for open and close events.
 */
package com.common.android.mkcustomevent;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.common.android.base.CustomEventErrorCode;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkapplovinadapter.MkAppLovinPlugin;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;

public class ApplovinBannerCustomEventLoader extends MkAppLovinPlugin implements MkAdPluginListener, MediationBannerAd {
    private static final String TAG = "BannerCustomEvent";
    private final MediationBannerAdConfiguration mediationBannerAdConfiguration;
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    /**
     * Set from the return value of onSuccess in onAdPluginLoaded and null until then, so the open
     * and close handlers depend on a successful load having come first.
     */
    private MediationBannerAdCallback bannerAdCallback;

    public ApplovinBannerCustomEventLoader(MediationBannerAdConfiguration mediationBannerAdConfiguration,
                                           MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
        this.mediationAdLoadCallback = callback;
    }

    public void loadAd() {
        Log.i(TAG, "Begin loading banner ad.");
        String serverParameter = this.mediationBannerAdConfiguration.getServerParameters().getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
        // An empty or absent ad unit id fails the load at once with the no-ad-id error, and no
        // request is sent to the plugin.
        if(TextUtils.isEmpty(serverParameter)) {
            this.mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventNoAdIdError());
        } else {
            Log.d(TAG, "Received server parameter.");
            // The listener is set before the config and the request, so plugin events for this
            // request are delivered to this object.
            setMkAdPluginListener(this);
            AdUnitConfig adUnitConfig = new AdUnitConfig();
            adUnitConfig.setAdUnit(serverParameter);
            setAdUnitConfig(adUnitConfig);
            requestBannerAd();
        }
    }

    @Override
    public View getView() {
        // Hands the mediation layer whatever view the plugin currently holds for the banner.
        return getAdView();
    }

    @Override
    public void onAdPluginBeforeToLoad() {
        
    }

    @Override
    public void onAdPluginLoaded() {
        this.bannerAdCallback = this.mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdPluginFailedToLoad(String error) {
        // The plugin's error text is dropped, and a load failure is reported with the generic
        // UNKNOWN mediation SDK error code.
        this.mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventMediationSdkError(CustomEventErrorCode.UNKNOWN));
    }

    @Override
    public void onAdPluginClicked() {
        
    }

    @Override
    public void onAdPluginOpened() {
        this.bannerAdCallback.onAdOpened();
    }

    @Override
    public void onAdPluginOpenFailed(String error) {
        
    }

    @Override
    public void onAdPluginClosed(AdCloseType type, String... params) {
        this.bannerAdCallback.onAdClosed();
    }

}
