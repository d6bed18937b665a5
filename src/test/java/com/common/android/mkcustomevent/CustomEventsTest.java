/*
 * Robolectric tests that load the Mintegral and AppLovin custom events the way AdMob mediation
 * would. Each adapter is created from its class name and receives a server parameter bundle, and
 * its banner, interstitial and rewarded loaders report through a single recording callback. The
 * tests check successful loads and shows, the error codes for bad or missing parameters, a show
 * without an activity, and reloads after the activity is recreated. setUp inits the SDK on a fresh
 * activity, and tearDown clears the SDK's static state.
 */
package com.common.android.mkcustomevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.mkmintegralplugin.MBridgeSDKManager;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The custom events as AdMob mediation runs them: the adapter made from its class name, then its loaders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CustomEventsTest {
    /**
     * Server parameter in the JSON form the Mintegral event parses. The same placement and unit
     * values are passed to createRewardVideoHandler at 653.
     */
    private static final String MINTEGRAL = "{\"AppId\":\"1001\",\"AppKey\":\"app-key\",\"AdUnitId\":\"unit\",\"PlacementId\":\"placement\"}";

    private ActivityController<Activity> controller;
    private Activity activity;

    // AdMob's side: what a loader answered, and the events of the shown ad
    static class Load<A, C> implements MediationAdLoadCallback<A, C>, MediationBannerAdCallback,
            MediationInterstitialAdCallback, MediationRewardedAdCallback {
        A ad;
        AdError error;
        final List<String> events = new ArrayList<>();

        @SuppressWarnings("unchecked")
        @Override
        public C onSuccess(A mediationAd) {
            ad = mediationAd;
            // The unchecked cast holds because C is always one of the callback interfaces this
            // class implements.
            return (C) this;
        }

        @Override
        public void onFailure(AdError adError) {
            error = adError;
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            events.add("failed to show " + adError.getCode());
        }

        @Override
        public void onAdLeftApplication() {
            events.add("left application");
        }

        @Override
        public void reportAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            events.add("reward " + rewardItem.getAmount() + " " + rewardItem.getType());
        }
    }

    @Before
    public void setUp() {
        // The controller is kept so a test can later pause, stop and destroy this activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        MkSDK.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    /**
     * Makes up to 300 rounds of idling the main looper and sleeping 20 ms, about 6 s. It returns
     * silently on timeout or interrupt, so the assertions that follow catch the failure.
     */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The custom event reads its configuration from the bundle key "parameter".
     */
    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    // loads a banner, an interstitial and a rewarded ad through the adapter named, then shows the full-screen two
    private void loadAndShowAll(String adapterClassName, String serverParameter) throws Exception {
        // Created by reflection from the class name, as AdMob creates a custom event, so each
        // adapter must have a public no-argument constructor.
        Adapter adapter = (Adapter) Class.forName(adapterClassName).newInstance();
        Load<MediationBannerAd, MediationBannerAdCallback> banner = new Load<>();
        Load<MediationInterstitialAd, MediationInterstitialAdCallback> interstitial = new Load<>();
        Load<MediationRewardedAd, MediationRewardedAdCallback> rewarded = new Load<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(parameter(serverParameter)), banner);
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(parameter(serverParameter)), interstitial);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(parameter(serverParameter)), rewarded);
        waitUntil(() -> banner.ad != null && interstitial.ad != null && rewarded.ad != null);

        assertNotNull(banner.ad.getView());
        interstitial.ad.showAd(activity);
        rewarded.ad.showAd(activity);
        // The interstitial is shown before the rewarded ad, so once the rewarded ad has closed,
        // both event lists are complete.
        waitUntil(() -> rewarded.events.contains("closed"));
        assertEquals(Arrays.asList("opened", "closed"), interstitial.events);
        // The rewarded ad reports a reward of amount 1 and type "rewardType" between opening and
        // closing.
        assertEquals(Arrays.asList("opened", "reward 1 rewardType", "closed"), rewarded.events);
        assertNull(banner.error);

        Load<MediationInterstitialAd, MediationInterstitialAdCallback> empty = new Load<>();
        // A bundle with no parameter fails with code 101. The error is asserted without waiting,
        // so this failure is reported during the load call.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(new Bundle()), empty);
        assertEquals(101, empty.error.getCode());
        assertNull(empty.ad);
    }

    @Test
    public void mintegralCustomEventLoadsAndShowsEachFormat() throws Exception {
        loadAndShowAll("com.common.android.mkcustomevent.MintegralCustomEvent", MINTEGRAL);
    }

    @Test
    public void applovinCustomEventLoadsAndShowsEachFormat() throws Exception {
        loadAndShowAll("com.common.android.mkcustomevent.ApplovinCustomEvent", "max-unit");
        // A one-element array lets the anonymous callback store its result. Asserting right after
        // initialize shows that the callback runs during the call.
        String[] initialized = new String[1];
        new ApplovinCustomEvent().initialize(activity, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                initialized[0] = "succeeded";
            }

            @Override
            public void onInitializationFailed(String error) {
                initialized[0] = error;
            }
        }, Collections.emptyList());
        assertEquals("succeeded", initialized[0]);
    }

    @Test
    public void rewardedShowNeedsAnActivity() throws Exception {
        Load<MediationRewardedAd, MediationRewardedAdCallback> rewarded = new Load<>();
        new ApplovinCustomEvent().loadRewardedAd(new MediationRewardedAdConfiguration(parameter("max-unit")), rewarded);
        waitUntil(() -> rewarded.ad != null);
        // Passing the application context instead of an activity makes the show fail with code
        // 103, with no opened or closed event.
        rewarded.ad.showAd(activity.getApplicationContext());
        assertEquals(Collections.singletonList("failed to show 103"), rewarded.events);
    }

    // a parameter that is not the JSON of MintegralServerParameter fails each load, with nothing thrown
    @Test
    public void mintegralInvalidParameterFailsTheLoad() {
        Load<MediationBannerAd, MediationBannerAdCallback> banner = new Load<>();
        Load<MediationInterstitialAd, MediationInterstitialAdCallback> interstitial = new Load<>();
        Load<MediationRewardedAd, MediationRewardedAdCallback> rewarded = new Load<>();
        MintegralCustomEvent adapter = new MintegralCustomEvent();
        // Each format fails with code 99, asserted right away, so a parameter that does not parse
        // is rejected during the load call.
        adapter.loadBannerAd(new MediationBannerAdConfiguration(parameter("not json")), banner);
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(parameter("not json")), interstitial);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(parameter("not json")), rewarded);
        assertEquals(99, banner.error.getCode());
        assertEquals(99, interstitial.error.getCode());
        assertEquals(99, rewarded.error.getCode());
    }

    // the Mintegral plugin loads a second banner, and a rewarded ad after its main activity is made again;
    // a show that fails is reported
    @Test
    public void mintegralPluginLoadsAgainAndReportsAFailedShow() {
        Load<MediationBannerAd, MediationBannerAdCallback> banner = new Load<>();
        Load<MediationRewardedAd, MediationRewardedAdCallback> rewarded = new Load<>();
        MintegralBannerCustomEventLoader bannerLoader = new MintegralBannerCustomEventLoader(new MediationBannerAdConfiguration(parameter(MINTEGRAL)), banner);
        MintegralRewardedCustomEventLoader rewardedLoader = new MintegralRewardedCustomEventLoader(new MediationRewardedAdConfiguration(parameter(MINTEGRAL)), rewarded);
        bannerLoader.loadAd();
        rewardedLoader.loadAd();
        waitUntil(() -> banner.ad != null && rewarded.ad != null);
        // Clearing ad before the second load lets the wait tell a new success apart from the first
        // one.
        banner.ad = null;
        bannerLoader.loadAd();
        waitUntil(() -> banner.ad != null || banner.error != null);
        assertNull(banner.error);
        assertNotNull(banner.ad);

        // Destroys the first activity and inits the SDK on a new one. The rewarded loader created
        // earlier must then still load.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MkSDK.getInstance().init(activity);
        rewarded.ad = null;
        rewardedLoader.loadAd();
        waitUntil(() -> rewarded.ad != null);
        assertNotNull(rewarded.ad);

        rewarded.ad.showAd(activity);
        // After the show, the handler for the same placement and unit is expired. The shown ad
        // then reports only a failure to show, with code 99.
        MBridgeSDKManager.getInstance().createRewardVideoHandler(activity, "placement", "unit").expire();
        waitUntil(() -> !rewarded.events.isEmpty());
        assertEquals(Collections.singletonList("failed to show 99"), rewarded.events);
    }
}
