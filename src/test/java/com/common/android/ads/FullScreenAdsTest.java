package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.multiple.MkMultipleHouseInterstitials;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossAdBridge;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CheckDoubleClickOrCall;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FullScreenAdsTest {

    // a 1x1 PNG, the promo image served by the test's own HTTP server
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    private final AdsListenerWithRewarded listener = new AdsListenerWithRewarded() {
        @Override
        public void onRewarded(String label, int amount, boolean isComplete) {
            events.add("rewarded:" + amount + ":" + isComplete);
        }

        @Override
        public void onAdsLoaded(AdType adType) {
            events.add("loaded:" + adType);
        }

        @Override
        public void onAdsFailed(AdType adType, AdsErrorCode code) {
            events.add("failed:" + code);
        }

        @Override
        public void onAdsExpanded(AdType adType) {
            events.add("expanded:" + adType);
        }

        @Override
        public void onAdsCollapsed(AdType adType) {
            events.add("collapsed:" + adType);
        }

        @Override
        public void onAdsClicked(AdType adType) {
            events.add("clicked:" + adType);
        }
    };

    @After
    public void tearDown() throws Exception {
        InterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        MkMultipleHouseInterstitials.getInstance().onDestroy();
        setStatic(HouseInterstitialAds.class, "instance");
        setStatic(AdsManager.class, "instance");
        AdmobNativeBridge.destroy();
        DfpCustomCrossAdBridge.destroy();
        BaseApplication.isFullScreenAdShowing = false;
        // the 2 s guard against repeated show() calls keeps its time across tests, while the test clock restarts
        Field lastCall = CheckDoubleClickOrCall.class.getDeclaredField("lastCallTime");
        lastCall.setAccessible(true);
        lastCall.setLong(null, 0);
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
        if (server != null) {
            server.stop(0);
        }
    }

    private static void setStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the SDK on a host activity whose cached remote config is the given "remote_config" JSON. */
    private Activity start(String remoteConfig) throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "Json");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, AdsManager.REMOTE_CONFIG_KEY))) {
            w.write("{\"remote_config\":" + remoteConfig + "}");
        }
        MkSDK.getInstance().init(activity);
        return activity;
    }

    /** Runs the main looper (also its delayed messages) until the condition holds, waiting for worker threads. */
    private void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue("timed out, events: " + events, done.getAsBoolean());
    }

    private Activity openStarted(Activity host, Class<? extends Activity> cls) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void interstitialPreloadsShowsAndCloses() throws IOException {
        Activity activity = start("{\"PHONE_INTERSTITIAL_IDS\":\"DFP-/6499/example/interstitial,ADMOB-ca-app-pub-1/2\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        assertTrue(ads.isInited());
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.size() == 2);
        assertEquals("[loaded:AdTypeInterstitialAds, loaded:AdTypeInterstitialAds]", events.toString());

        events.clear();
        assertTrue(ads.show());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the dim mask is closed once the ad is open", 0,
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        waitUntil(() -> events.contains("collapsed:AdTypeInterstitialAds"));
        assertEquals("[expanded:AdTypeInterstitialAds, collapsed:AdTypeInterstitialAds]", events.subList(0, 2).toString());
        assertFalse(BaseApplication.isFullScreenAdShowing);
        // the closed unit loads itself again
        waitUntil(() -> events.lastIndexOf("loaded:AdTypeInterstitialAds") > 1);
    }

    @Test
    public void houseInterstitialUsesItsOwnList() throws IOException {
        start("{\"PHONE_INTERSTITIAL_IDS\":\"DFP-\",\"PHONE_INTERSTITIAL_CROSS_IDS\":\"DFP-/6499/example/house\"}");
        HouseInterstitialAds house = HouseInterstitialAds.getInstance();
        house.setAdsListener(listener);
        house.preload();
        waitUntil(() -> events.contains("loaded:AdTypeHouseInterstitialAds"));
        assertFalse("the normal interstitials were not asked", InterstitialAds.getInstance().isPreloaded());
        assertTrue(house.show());
        waitUntil(() -> events.contains("collapsed:AdTypeHouseInterstitialAds"));
    }

    @Test
    public void rewardedAdGivesACompleteReward() throws IOException {
        start("{\"PHONE_REWARD_IDS\":\"DFP-/6499/example/rewarded\"}");
        RewardedAds rewarded = RewardedAds.getInstance();
        rewarded.setAdsListener(listener);
        rewarded.preload();
        waitUntil(() -> events.contains("loaded:AdTypeRewardedAds"));
        assertTrue(rewarded.show());
        waitUntil(() -> events.contains("collapsed:AdTypeRewardedAds"));
        assertEquals("[loaded:AdTypeRewardedAds, expanded:AdTypeRewardedAds, rewarded:1:true, collapsed:AdTypeRewardedAds]",
                events.subList(0, 4).toString());
    }

    @Test
    public void failedUnitIsRetriedFromTheQueue() throws IOException {
        start("{\"PHONE_INTERSTITIAL_IDS\":\"DFP-\",\"INTERSTITIAL_Q1_TIMER\":1}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.size() == 1);
        assertEquals("failed:NETWORK_NO_FILL", events.get(0));
        assertFalse(ads.show());
        // the queue timer (1 s) requests the failed unit again
        waitUntil(() -> events.size() >= 2);
        assertEquals("failed:NETWORK_NO_FILL", events.get(1));
    }

    @Test
    public void crossPromoUnitLoadsItsAssetsAndOpensItsActivity() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promo.png", ex -> {
            ex.sendResponseHeaders(200, PNG.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(PNG);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/promo.png";
        Map<String, String> assets = new HashMap<>();
        assets.put("target_txt", "[{\"rank\":1,\"frequency\":2,\"store_id\":\"com.example.promo\",\"app_name\":\"Promo\","
                + "\"type\":\"vitial\",\"image_download_url\":\"" + url + "\"}]");
        MobileAds.serveNativeAssets("/6499/example/promo", assets);

        Activity host = start("{\"PHONE_INTERSTITIAL_IDS\":\"DFP_CUSTOM_PROMO-/6499/example/promo|11223344\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.contains("loaded:AdTypeInterstitialAds") && ads.isPreloaded());
        assertTrue(ads.show());
        shadowOf(Looper.getMainLooper()).idle();

        Activity promo = openStarted(host, DfpCustomCrossVideoInterstitialActivity.class);
        assertTrue(events.contains("expanded:AdTypeInterstitialAds"));
        ViewGroup root = (ViewGroup) ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertTrue(events.contains("clicked:AdTypeInterstitialAds"));
        root.getChildAt(1).performClick();
        assertTrue(promo.isFinishing());
        waitUntil(() -> events.contains("collapsed:AdTypeInterstitialAds"));
    }

    @Test
    public void admobNativeUnitOpensItsActivity() throws IOException {
        Map<String, String> assets = new HashMap<>();
        assets.put("headline", "Native headline");
        assets.put("call_to_action", "Install");
        MobileAds.serveNativeAssets("ca-app-pub-1/native", assets);

        Activity host = start("{\"PHONE_INTERSTITIAL_IDS\":\"ADMOB_NATIVE-ca-app-pub-1/native,ADMOB_NATIVE-ca-app-pub-1/unserved\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.size() == 2);
        assertTrue("a unit with no served assets gets no fill", events.contains("failed:NETWORK_NO_FILL"));
        assertTrue(ads.show());
        shadowOf(Looper.getMainLooper()).idle();

        Activity page = openStarted(host, AdmobNativeInterstitialActivity.class);
        assertTrue(events.contains("expanded:AdTypeInterstitialAds"));
        ViewGroup adView = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        TextView headline = (TextView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        assertEquals("Native headline", headline.getText().toString());
        ((ViewGroup) adView.getChildAt(0)).getChildAt(2).performClick();
        assertTrue(events.contains("clicked:AdTypeInterstitialAds"));
        page.finish();
        waitUntil(() -> events.contains("collapsed:AdTypeInterstitialAds"));
    }
}
