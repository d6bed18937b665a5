/*
 * Mediation adapter entry point that serves Mintegral banner, interstitial and rewarded requests.
 * Each load method builds a fresh loader for its format from the configuration and callback it is
 * given, keeps it in a field and starts its load. The loader then reports back through that
 * callback. The version methods turn fixed dotted version strings into the three-part VersionInfo
 * the mediation layer asks for.
 */
package com.common.android.mkcustomevent;

import android.content.Context;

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

public class MintegralCustomEvent extends Adapter {

    /**
     * Each format has one field that holds the most recent loader of that format, and a new
     * request of the same format overwrites it.
     */
    private MintegralInterstitialCustomEventLoader interstitialLoader;

    private MintegralBannerCustomEventLoader bannerLoader;

    private MintegralRewardedCustomEventLoader rewardedLoader;

    protected static final String TAG = "MintegralCustomEvent";

    public static final double SAMPLE_SDK_IMAGE_SCALE = 1d;

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // The loader is kept in a field, so the adapter still holds a reference to it after this
        // method returns while its callbacks are pending.
        bannerLoader = new MintegralBannerCustomEventLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
        bannerLoader.loadAd();
    }

    @Override
    public void loadInterstitialAd(
            MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
                    mediationAdLoadCallback) {
        interstitialLoader = new MintegralInterstitialCustomEventLoader(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        interstitialLoader.loadAd();

    }

    @Override
    public void loadRewardedAd(
            MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                    mediationAdLoadCallback) {

        rewardedLoader = new MintegralRewardedCustomEventLoader(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        rewardedLoader.loadAd();
    }


    @Override
    public void initialize(Context context,
                           InitializationCompleteCallback ignored,
                           List<MediationConfiguration> ignored1) {
        // No specific initialization required.
    }

    @Override
    public VersionInfo getVersionInfo() {
        String versionString =  "16.0.31.0";
        String[] splits = versionString.split("\\.");

        if(splits.length >= 4) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            // The third and fourth parts fold into one micro number: 31 * 100 + 0 = 3100, so the
            // result is 16.0.3100.
            int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);

            return new VersionInfo(major, minor, micro);
        }
        // A string with fewer than four parts falls back to version 0.0.0.
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        String versionString =  "16.0.31";
        String[] splits = versionString.split("\\.");
        // This string has only three parts, each used directly, giving 16.0.31; fewer parts would
        // fall back to 0.0.0.
        if(splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0, 0, 0);
    }




}
