/*
 * Exercises two mediation adapters the way Google Mobile Ads would call them. Each adapter is
 * created reflectively from its class name and initialized. It is then asked for an interstitial,
 * a rewarded and a banner ad, with its server parameter in the configuration bundle. Every load
 * gets its own Host, which prints each callback and shows a loaded full-screen ad on the UI
 * thread. After 4 s of simulated time, one more interstitial load with an empty parameter shows
 * how the adapter answers when the parameter is missing. Because adapters are named only as
 * strings, a missing class is printed instead of stopping the run.
 */
package com.common.android.example;

import android.os.Bundle;

import com.google.android.gms.ads.AdError;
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
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Collections;

/**
 * Google Mobile Ads mediation's part for the custom events: each made by its class name, initialized, then an
 * interstitial, a rewarded and a banner ad loaded with the server parameter, and the full-screen ones shown.
 */
class CustomEventsExample {

    static void run(MainActivity activity) {
        // the server parameters as mediation passes them: Mintegral's JSON, AppLovin's MAX ad unit id
        customEvent(activity, "com.common.android.mkcustomevent.MintegralCustomEvent",
                "{\"AppId\":\"1001\",\"AppKey\":\"example-mtg-key\",\"AdUnitId\":\"example-mtg-unit\",\"PlacementId\":\"example-mtg-placement\"}");
        customEvent(activity, "com.common.android.mkcustomevent.ApplovinCustomEvent", "example-max-unit");
    }

    private static void customEvent(MainActivity activity, String className, String serverParameter) {
        // Keeps the simple class name: "a.b.ApplovinCustomEvent" gives "ApplovinCustomEvent". With
        // no dot, lastIndexOf is -1 and the whole string is kept.
        String name = className.substring(className.lastIndexOf('.') + 1);
        Adapter adapter;
        try {
            // newInstance needs an accessible no-argument constructor.
            // ReflectiveOperationException covers an unknown class as well as a failed
            // instantiation.
            adapter = (Adapter) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            ExampleRun.print(name, "not created: " + e);
            return;
        }
        // An empty configuration list is passed, so the adapter gets no mediation configurations.
        // The outcome is printed whenever the callback fires, even after the loads below have
        // started.
        adapter.initialize(activity, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                ExampleRun.print(name + " initialize", "succeeded");
            }

            @Override
            public void onInitializationFailed(String error) {
                ExampleRun.print(name + " initialize", "failed: " + error);
            }
        }, Collections.emptyList());
        // The three loads are requested back to back without waiting. Each gets a fresh bundle and
        // its own Host, so each printed label names its load.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(parameter(serverParameter)), new Host<>(activity, name + " interstitial"));
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(parameter(serverParameter)), new Host<>(activity, name + " rewarded"));
        adapter.loadBannerAd(new MediationBannerAdConfiguration(parameter(serverParameter)), new Host<>(activity, name + " banner"));
        // Mintegral starts its SDK 2 s after the first request
        PluginsExample.pass(4000);
        // The empty string reaches the adapter under the same key, so this exercises its handling
        // of a blank parameter rather than an absent one.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(parameter("")), new Host<>(activity, name + " interstitial, empty parameter"));
        // A short pass so the empty-parameter load can answer before the next adapter or example
        // starts.
        PluginsExample.pass(500);
    }

    /**
     * Puts the value under the key mediation uses for a custom event's server parameter. A new
     * bundle per call keeps the configurations from sharing state.
     */
    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, value);
        return bundle;
    }

    // mediation's side of one load: a loaded full-screen ad is shown, and each event printed
    private static class Host<A, C> implements MediationAdLoadCallback<A, C>, MediationBannerAdCallback,
            MediationInterstitialAdCallback, MediationRewardedAdCallback {
        /**
         * The activity is used both to hop onto the UI thread and as the context each full-screen
         * ad is shown with.
         */
        private final MainActivity activity;
        private final String name;

        Host(MainActivity activity, String name) {
            this.activity = activity;
            this.name = name;
        }

        /**
         * Host implements every ad callback interface, so returning this fits C for banner,
         * interstitial and rewarded loads. The cast is unchecked because C is erased at run time.
         */
        @SuppressWarnings("unchecked")
        @Override
        public C onSuccess(A ad) {
            // A banner is only described by its view's class; only full-screen ads are shown.
            if (ad instanceof MediationBannerAd) {
                ExampleRun.print(name, "loaded, view " + ((MediationBannerAd) ad).getView().getClass().getSimpleName());
            } else {
                ExampleRun.print(name, "loaded");
                // runOnUiThread runs the show at once when already on the main thread, and
                // otherwise posts it to the main looper, where the later passes run it.
                activity.runOnUiThread(() -> {
                    // Anything that is not rewarded is treated as an interstitial, since banners
                    // were handled above.
                    if (ad instanceof MediationRewardedAd) {
                        ((MediationRewardedAd) ad).showAd(activity);
                    } else {
                        ((MediationInterstitialAd) ad).showAd(activity);
                    }
                });
            }
            return (C) this;
        }

        @Override
        public void onFailure(AdError adError) {
            ExampleRun.print(name, "failed, code " + adError.getCode() + ": " + adError.getMessage());
        }

        /**
         * The callbacks from here on only print. The same set serves all three ad kinds, so each
         * load uses only those its adapter calls.
         */
        @Override
        public void onAdOpened() {
            ExampleRun.print(name, "opened");
        }

        @Override
        public void onAdClosed() {
            ExampleRun.print(name, "closed");
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            ExampleRun.print(name, "failed to show, code " + adError.getCode());
        }

        @Override
        public void onAdLeftApplication() {
            ExampleRun.print(name, "left application");
        }

        @Override
        public void reportAdClicked() {
            ExampleRun.print(name, "clicked");
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            ExampleRun.print(name, "reward " + rewardItem.getAmount() + " " + rewardItem.getType());
        }
    }
}
