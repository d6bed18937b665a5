/*
 * Drives the three full-screen ad singletons through a headless run. A local image server is
 * started and the promo and native units' answers are registered. Then the interstitial, house
 * interstitial and rewarded ads are preloaded, each with a listener that prints its events. After
 * simulated time passes, each ad is shown. The house interstitial is shown twice, and its print
 * labels expect the cross-promo unit first and the native unit second. Between those shows,
 * close() builds and finishes whatever activity show() started.
 */
package com.common.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.HouseInterstitialAds;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen ads: interstitial, house interstitial (a cross-promo unit and an AdMob native unit) and rewarded,
 * with the ids of the manifest's meta-data ("Phone Interstitial", "Phone House Interstitial", "Phone Rewarded").
 */
class AdsExample {

    static void run(MainActivity activity) {
        HttpServer server = null;
        try {
            // the promo's image, served from 127.0.0.1 like the promo server would
            server = ExampleRun.serveArt();
        } catch (IOException e) {
            // Nothing else runs on failure: the promo payload below needs this server's port.
            ExampleRun.print("promo server", e);
            return;
        }
        // the ad server's part: what the promo and the native units serve
        Map<String, String> promo = new HashMap<>();
        // The promo payload is JSON array text under target_txt. Its image URL uses the port the
        // server was bound to, because serveArt binds port 0 and the system picks a free port.
        promo.put("target_txt", "[{\"rank\":1,\"frequency\":1,\"store_id\":\"com.example.promo\",\"app_name\":\"Promo Game\",\"type\":\"vitial\","
                + "\"image_download_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/promo.png\"}]");
        // Registered ahead of the preloads below, so the assets are in place before any unit
        // loads.
        MobileAds.serveNativeAssets("/6499/example/promo", promo);
        Map<String, String> nativeAd = new HashMap<>();
        nativeAd.put("headline", "Example native ad");
        nativeAd.put("call_to_action", "Install");
        MobileAds.serveNativeAssets("ca-app-pub-3940256099942544/2247696110", nativeAd);

        InterstitialAds interstitial = InterstitialAds.getInstance();
        // Each listener is attached before its preload, so the load result is printed too.
        interstitial.setAdsListener(listener("interstitial"));
        interstitial.preload();
        HouseInterstitialAds house = HouseInterstitialAds.getInstance();
        house.setAdsListener(listener("house interstitial"));
        house.preload();
        RewardedAds rewarded = RewardedAds.getInstance();
        rewarded.setAdsListener(listener("rewarded"));
        rewarded.preload();
        // Gives the three preloads 3 s of looper time (30 slices of 100 ms) before any show.
        pass(3000);

        ExampleRun.print("interstitial show", interstitial.show());
        pass(3000);
        ExampleRun.print("house interstitial show (cross promo)", house.show());
        // close() ends with its own 3 s pass, so the second house show runs only after the first
        // page has gone through destroy.
        close(activity, "cross promo");
        ExampleRun.print("house interstitial show (AdMob native)", house.show());
        close(activity, "AdMob native");
        ExampleRun.print("rewarded show", rewarded.show());
        pass(3000);
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Opens the ad activity that show() started, then closes it as the user would. */
    private static void close(MainActivity host, String job) {
        // A short pass first, so any activity start that show() posted to the main looper happens
        // before the shadow is asked.
        pass(500);
        // getNextStartedActivity removes the intent it returns, so each close() sees the next
        // start in order.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            ExampleRun.print(job, "no activity started");
            return;
        }
        try {
            // Robolectric does not launch the started activity itself. The class is looked up from
            // the intent's component and built with that intent, and setup() runs create, start
            // and resume.
            ActivityController<? extends Activity> page = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            ExampleRun.print(job, "opened " + page.get().getClass().getSimpleName());
            // finish() alone does not move the lifecycle under Robolectric, so the controller
            // walks it through pause, stop and destroy.
            page.get().finish();
            page.pause().stop().destroy();
        } catch (ClassNotFoundException e) {
            ExampleRun.print(job, e);
        }
        pass(3000);
    }

    /** Lets the ads' time pass (the main looper's delayed messages, and the worker threads). */
    private static void pass(long millis) {
        // Time advances in 100 ms slices, with a partial slice rounded up: 3000 gives 30 slices,
        // and 150 gives 2 (t = 0 and 100).
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // idleFor only moves the looper's clock. The short real wait lets background threads
            // make progress between slices.
            ExampleRun.waitFor(20);
        }
    }

    /**
     * One listener per ad kind. The job name prefixes every printed event, so output from the
     * three ads can be told apart.
     */
    private static AdsListenerWithRewarded listener(String job) {
        return new AdsListenerWithRewarded() {
            @Override
            public void onRewarded(String label, int amount, boolean isComplete) {
                ExampleRun.print(job, "rewarded " + amount + " (" + label + "), complete = " + isComplete);
            }

            @Override
            public void onAdsLoaded(AdType adType) {
                ExampleRun.print(job, "loaded");
            }

            @Override
            public void onAdsFailed(AdType adType, AdsErrorCode code) {
                ExampleRun.print(job, "failed " + code);
            }

            @Override
            public void onAdsExpanded(AdType adType) {
                ExampleRun.print(job, "shown");
            }

            @Override
            public void onAdsCollapsed(AdType adType) {
                ExampleRun.print(job, "closed");
            }

            @Override
            public void onAdsClicked(AdType adType) {
                ExampleRun.print(job, "clicked");
            }
        };
    }
}
