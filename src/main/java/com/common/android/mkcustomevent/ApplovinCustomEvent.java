/*
 * Serves AdMob mediation requests for AppLovin MAX. Each load call builds a new loader for its
 * format from the AdMob configuration and callback, then starts it; the loader, not this class,
 * reports the result to AdMob. initialize reports success straight away, and both version methods
 * take their numbers from the linked AppLovin SDK's version string.
 */
package com.common.android.mkcustomevent;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

/**
 * AdMob custom event for AppLovin MAX: the class name entered in the AdMob UI. The server parameter is the MAX ad unit id.
 */
public class ApplovinCustomEvent extends Adapter {

    /**
     * Each field keeps only the newest loader of its format; a new load replaces the previous one.
     */
    private ApplovinBannerCustomEventLoader bannerLoader;

    private ApplovinInterstitialCustomEventLoader interstitialLoader;

    private ApplovinRewardedCustomEventLoader rewardedLoader;

    protected static final String TAG = "ApplovinCustomEvent";

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // The configuration and callback go to the loader, which handles this one request.
        bannerLoader = new ApplovinBannerCustomEventLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
        bannerLoader.loadAd();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        interstitialLoader = new ApplovinInterstitialCustomEventLoader(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        interstitialLoader.loadAd();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        rewardedLoader = new ApplovinRewardedCustomEventLoader(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        rewardedLoader.loadAd();
    }

    /**
     * The mediation configurations are not read, and the callback fires before this method
     * returns.
     */
    @Override
    public void initialize(Context context,
                           InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> mediationConfigurations) {
        // MAX is initialized on the first load
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public VersionInfo getVersionInfo() {
        // The adapter reports the SDK's own version rather than a separate one.
        return getSDKVersionInfo();
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Example: "12.1.0" splits into 12, 1, 0; with four parts only the first three are used;
        // with fewer than three the result is 0.0.0.
        String[] splits = AppLovinSdk.VERSION.split("\\.");
        if (splits.length >= 3) {
            return new VersionInfo(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]), Integer.parseInt(splits[2]));
        }
        return new VersionInfo(0, 0, 0);
    }
}
