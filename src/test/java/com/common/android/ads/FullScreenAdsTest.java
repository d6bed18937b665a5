/*
 * Robolectric tests drive the interstitial, house interstitial and rewarded ad facades through
 * their singletons, with remote config given as JSON to startWithRemoteConfig. Each test attaches
 * one listener that records every callback as a string in a shared list, then pumps the main
 * looper with waitUntil until the expected events appear. Promo tests start a loopback HttpServer
 * that serves an image and counts requests per path, and register promo JSON as native assets for
 * a unit id before the config starts that unit. tearDown destroys the singletons, bridges and
 * server so each test begins without state from the one before.
 */
package com.common.android.ads;

import static com.common.android.ads.AdsTestSupport.clearStatic;
import static com.common.android.ads.AdsTestSupport.resetAds;
import static com.common.android.ads.AdsTestSupport.startWithRemoteConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.ads.jni.HouseInterstitialAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.multiple.MkMultipleHouseInterstitials;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreative;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreativeManager;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossAdBridge;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.base.application.BaseApplication;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Robolectric creates BaseApplication and runs its onCreate before each test, so app-level startup
 * has happened before any ad call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FullScreenAdsTest {

    // a 1x1 PNG, the promo image served by the test's own HTTP server
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /**
     * Synchronized because ad callbacks may come from worker threads while the test thread reads
     * size, contents and toString of the same list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    /**
     * Written by the HttpServer's handler thread and read by the test thread; maps a request path
     * to how many times it was asked for.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    /**
     * Interstitial-style events carry the AdType, so a test can tell house, rewarded and regular
     * callbacks apart; failures record only the error code.
     */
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

    /**
     * Order matters: the house and bridge singletons are destroyed before resetAds, then the
     * static instance fields are nulled so the next getInstance builds a fresh object.
     */
    @After
    public void tearDown() throws Exception {
        MkMultipleHouseInterstitials.getInstance().onDestroy();
        AdmobNativeBridge.destroy();
        DfpCustomCrossAdBridge.destroy();
        resetAds();
        clearStatic(HouseInterstitialAds.class, "instance");
        clearStatic(AdsManager.class, "instance");
        // The server exists only in tests that called servePromo; stop(0) shuts it down without
        // waiting for open exchanges.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the main looper (also its delayed messages) until the condition holds, waiting for worker threads. */
    private void waitUntil(BooleanSupplier done) {
        boolean held = AdsTestSupport.waitUntil(16000, 40, done);
        // On failure the message lists the events seen so far, which shows how far the ad flow
        // got.
        assertTrue("timed out, events: " + events, held);
    }

    /**
     * Takes the next intent the host started, fails if there is none or it targets another class,
     * then builds that activity with the same intent and runs it through setup so its views exist.
     */
    private Activity openStarted(Activity host, Class<? extends Activity> cls) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void interstitialPreloadsShowsAndCloses() throws IOException {
        // Two comma-separated units, one DFP and one ADMOB, so a full preload reports loaded
        // twice.
        Activity activity = startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"DFP-/6499/example/interstitial,ADMOB-ca-app-pub-1/2\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        assertTrue(ads.isInited());
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.size() == 2);
        assertEquals("[loaded:AdTypeInterstitialAds, loaded:AdTypeInterstitialAds]", events.toString());

        events.clear();
        assertTrue(ads.show());
        // Runs the tasks that show posted to the main thread, so the content view check sees the
        // state after the ad opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the dim mask is closed once the ad is open", 0,
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // Only the first two events are compared, because a reload may already have appended more
        // after the collapse.
        waitUntil(() -> events.contains("collapsed:AdTypeInterstitialAds"));
        assertEquals("[expanded:AdTypeInterstitialAds, collapsed:AdTypeInterstitialAds]", events.subList(0, 2).toString());
        assertFalse(BaseApplication.isFullScreenAdShowing);
        // the closed unit loads itself again
        waitUntil(() -> events.lastIndexOf("loaded:AdTypeInterstitialAds") > 1);
    }

    @Test
    public void jniAndHouseFacadesKeepToTheirOwnInstances() throws IOException {
        // An empty config is enough here, since the test checks only which object each getInstance
        // returns.
        startWithRemoteConfig("{}");
        InterstitialAds.getInstance();
        // the JNI facade takes the place of a plain one made before it, or the native side hears nothing
        InterstitialAds regular = InterstitialAdsJni.getInstance();
        assertTrue(regular instanceof InterstitialAdsJni);
        RewardedAds.getInstance();
        assertTrue(RewardedAdsJni.getInstance() instanceof RewardedAdsJni);

        // After onDestroy, the multiple-house object the old facade held is not the one
        // getInstance now returns, and the facade itself is rebuilt.
        HouseInterstitialAds house = HouseInterstitialAds.getInstance();
        HouseInterstitialAds.onDestroy();
        assertNotSame(house.mInterstitial, MkMultipleHouseInterstitials.getInstance());
        assertNotSame(house, HouseInterstitialAds.getInstance());
        InterstitialAds houseJni = HouseInterstitialAdsJni.getInstance();
        HouseInterstitialAdsJni.onDestroy();
        assertNotSame(houseJni, HouseInterstitialAdsJni.getInstance());
        // Destroying the house JNI facade must leave the regular interstitial singleton untouched.
        assertSame("the regular interstitial stays", regular, InterstitialAds.getInstance());
        // Destroys the house JNI instance the getInstance call above created, so it does not
        // outlive the test.
        HouseInterstitialAdsJni.onDestroy();
    }

    @Test
    public void houseInterstitialUsesItsOwnList() throws IOException {
        // The regular list holds only a DFP prefix with an empty id, while the house facade reads
        // PHONE_INTERSTITIAL_CROSS_IDS.
        startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"DFP-\",\"PHONE_INTERSTITIAL_CROSS_IDS\":\"DFP-/6499/example/house\"}");
        HouseInterstitialAds house = HouseInterstitialAds.getInstance();
        house.setAdsListener(listener);
        house.preload();
        waitUntil(() -> events.contains("loaded:AdTypeHouseInterstitialAds"));
        // Proves the house preload did not fill the regular interstitial list.
        assertFalse("the normal interstitials were not asked", InterstitialAds.getInstance().isPreloaded());
        assertTrue(house.show());
        waitUntil(() -> events.contains("collapsed:AdTypeHouseInterstitialAds"));
    }

    @Test
    public void rewardedAdGivesACompleteReward() throws IOException {
        startWithRemoteConfig("{\"PHONE_REWARD_IDS\":\"DFP-/6499/example/rewarded\"}");
        RewardedAds rewarded = RewardedAds.getInstance();
        rewarded.setAdsListener(listener);
        rewarded.preload();
        waitUntil(() -> events.contains("loaded:AdTypeRewardedAds"));
        assertTrue(rewarded.show());
        waitUntil(() -> events.contains("collapsed:AdTypeRewardedAds"));
        // The reward, amount 1 and complete, is expected between expanded and collapsed, not after
        // the ad closes.
        assertEquals("[loaded:AdTypeRewardedAds, expanded:AdTypeRewardedAds, rewarded:1:true, collapsed:AdTypeRewardedAds]",
                events.subList(0, 4).toString());
    }

    @Test
    public void failedUnitIsRetriedFromTheQueue() throws IOException {
        // A DFP prefix with an empty id gets no fill, which gives the retry timer something to
        // retry.
        startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"DFP-\",\"INTERSTITIAL_Q1_TIMER\":1}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        // Waits for exactly the first failure so the second one can be checked as the timer's
        // retry.
        waitUntil(() -> events.size() == 1);
        assertEquals("failed:NETWORK_NO_FILL", events.get(0));
        // With every unit failed nothing is ready, so show returns false.
        assertFalse(ads.show());
        // the queue timer (1 s) requests the failed unit again
        waitUntil(() -> events.size() >= 2);
        assertEquals("failed:NETWORK_NO_FILL", events.get(1));
    }

    /** Serves the promo image, or 404 for a path with "missing"; counts the requests by path. Returns the base url. */
    private String servePromo() throws IOException {
        // Port 0 lets the system pick a free loopback port, read back at return; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Counted before answering, so a failed request still shows up in the count.
            requests.merge(path, 1, Integer::sum);
            boolean found = !path.contains("missing");
            // A 200 declares the image's exact length; for a 404, -1 tells HttpServer there is no
            // body.
            ex.sendResponseHeaders(found ? 200 : 404, found ? PNG.length : -1);
            // Closing the body stream ends the exchange, also for the empty 404 answer.
            try (OutputStream os = ex.getResponseBody()) {
                if (found) {
                    os.write(PNG);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The unit's promo json: one "vitial" promo for each image url, ranked in order. */
    private static void servePromoJson(String unitId, String... imageUrls) {
        // For two urls this builds rank 1 with store_id com.example.promo0 and rank 2 with
        // com.example.promo1; only entries after the first get a leading comma.
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < imageUrls.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"rank\":").append(i + 1).append(",\"frequency\":2,\"store_id\":\"com.example.promo")
                    .append(i).append("\",\"app_name\":\"Promo\",\"type\":\"vitial\",\"image_download_url\":\"").append(imageUrls[i]).append("\"}");
        }
        // The array is served under the native asset key target_txt for the given unit id.
        MobileAds.serveNativeAssets(unitId, Collections.singletonMap("target_txt", "[" + json + "]"));
    }

    @Test
    public void crossPromoUnitLoadsItsAssetsAndOpensItsActivity() throws IOException {
        // The server starts first so its port is known when the promo JSON is built, before the
        // config starts the unit.
        servePromoJson("/6499/example/promo", servePromo() + "/promo.png");

        Activity host = startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"DFP_CUSTOM_PROMO-/6499/example/promo|11223344\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        // Both the loaded callback and isPreloaded must hold before show is called.
        waitUntil(() -> events.contains("loaded:AdTypeInterstitialAds") && ads.isPreloaded());
        assertTrue(ads.show());
        shadowOf(Looper.getMainLooper()).idle();

        Activity promo = openStarted(host, DfpCustomCrossVideoInterstitialActivity.class);
        assertTrue(events.contains("expanded:AdTypeInterstitialAds"));
        // Relies on the promo layout: the root's first child reports a click and its second closes
        // the activity.
        ViewGroup root = (ViewGroup) ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertTrue(events.contains("clicked:AdTypeInterstitialAds"));
        root.getChildAt(1).performClick();
        assertTrue(promo.isFinishing());
        // The collapse is reported after the promo activity finishes, possibly on a later looper
        // pass.
        waitUntil(() -> events.contains("collapsed:AdTypeInterstitialAds"));
    }

    @Test
    public void admobNativeUnitOpensItsActivity() throws IOException {
        // Only the first configured native unit gets assets; the second, with none served, is
        // expected to fail.
        Map<String, String> assets = new HashMap<>();
        assets.put("headline", "Native headline");
        assets.put("call_to_action", "Install");
        MobileAds.serveNativeAssets("ca-app-pub-1/native", assets);

        Activity host = startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"ADMOB_NATIVE-ca-app-pub-1/native,ADMOB_NATIVE-ca-app-pub-1/unserved\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        // Two events in all: one loaded and one no-fill failure, in either order.
        waitUntil(() -> events.size() == 2);
        assertTrue("a unit with no served assets gets no fill", events.contains("failed:NETWORK_NO_FILL"));
        assertTrue(ads.show());
        shadowOf(Looper.getMainLooper()).idle();

        Activity page = openStarted(host, AdmobNativeInterstitialActivity.class);
        assertTrue(events.contains("expanded:AdTypeInterstitialAds"));
        ViewGroup adView = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Relies on the native layout: the headline is child 0 of the ad view's first child, and
        // child 2 of that group reports a click.
        TextView headline = (TextView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        assertEquals("Native headline", headline.getText().toString());
        ((ViewGroup) adView.getChildAt(0)).getChildAt(2).performClick();
        assertTrue(events.contains("clicked:AdTypeInterstitialAds"));
        // Finishing the page by hand stands in for the user closing it, which must produce the
        // collapse.
        page.finish();
        waitUntil(() -> events.contains("collapsed:AdTypeInterstitialAds"));
    }

    @Test
    public void promoCreativeAlreadyOnDiskIsReportedLoaded() throws IOException {
        // The image url is known before anything loads, so its asset file can be written under the
        // same name the download would use.
        String url = servePromo() + "/promo.png";
        servePromoJson("/6499/example/promo_reward", url);
        startWithRemoteConfig("{\"PHONE_REWARD_IDS\":\"DFP_CUSTOM_PROMO-/6499/example/promo_reward|11223344\"}");
        // downloaded on an earlier launch
        try (FileOutputStream out = new FileOutputStream(PromoAdCreative.getAssetFile(url))) {
            out.write(PNG);
        }
        // The file is in place before preload, so the creative has nothing to fetch.
        RewardedAds rewarded = RewardedAds.getInstance();
        rewarded.setAdsListener(listener);
        rewarded.preload();
        waitUntil(() -> events.contains("loaded:AdTypeRewardedAds"));
        assertTrue(rewarded.isPreloaded());
        // An empty request map shows the server was never asked for the image.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void failedPromoCreativeIsRetriedThenGivesWayToTheNext() throws IOException {
        String base = servePromo();
        // The missing image gets rank 1 and is tried first; the served image is rank 2.
        servePromoJson("/6499/example/promo", base + "/missing.png", base + "/promo.png");
        startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"DFP_CUSTOM_PROMO-/6499/example/promo|11223344\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        // Waits until the rank-2 image was asked for and the unit is ready, so all tries of the
        // missing one are done by then.
        waitUntil(() -> requests.containsKey("/promo.png") && ads.isPreloaded());
        // the first try and DfpCustomPromo's 3 retries
        assertEquals(4, (int) requests.get("/missing.png"));
    }

    @Test
    public void promoUnitServedWithoutItsJsonFails() throws IOException {
        // The unit is served, but without a target_txt asset, so no promo JSON reaches the
        // creative.
        MobileAds.serveNativeAssets("/6499/example/promo", Collections.singletonMap("headline", "no target_txt"));
        startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"DFP_CUSTOM_PROMO-/6499/example/promo|11223344\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.contains("failed:NETWORK_NO_FILL"));
    }

    @Test
    public void promoJsonGivenAgainWhileItsAssetDownloadsIsReportedLoaded() throws IOException {
        // One rank-1 promo whose image comes from the local server.
        String json = "[{\"rank\":1,\"frequency\":2,\"store_id\":\"com.example.promo\",\"type\":\"vitial\",\"image_download_url\":\""
                + servePromo() + "/promo.png\"}]";
        startWithRemoteConfig("{}");
        PromoAdCreative creative = new PromoAdCreative();
        creative.initDataFromJson("interstitial_", json, "/6499/example/promo");
        // the download's answer has not reached the main thread yet
        creative.initDataFromJson("interstitial_", json, "/6499/example/promo");
        // The second init must still end with the current promo marked loaded once the first
        // download finishes.
        waitUntil(() -> creative.getCurrentDfpCustomPromo().isAssetsLoaded());
    }

    @Test
    public void releasingOnePromoKeyKeepsTheOthers() {
        PromoAdCreativeManager manager = PromoAdCreativeManager.getInstance();
        // Two creatives under keys a and b, made with different prefixes from empty promo arrays.
        manager.handlePromoAdCreativeJson("interstitial_", "[]", "a", null);
        manager.handlePromoAdCreativeJson("reward_", "[]", "b", null);
        PromoAdCreativeManager.releasePromoAdCreative("a");
        // Releasing one key must not replace the manager singleton or drop the other key's
        // creative.
        assertSame(manager, PromoAdCreativeManager.getInstance());
        assertNotNull(manager.getPromoAdCreativeByKey("b"));
        // tearDown does not touch this manager, so the remaining key is released here.
        PromoAdCreativeManager.releasePromoAdCreative("b");
    }
}
