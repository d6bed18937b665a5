package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CheckDoubleClickOrCall;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.amz.AmzApsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Full-screen ads of the Mintegral and AppLovin plugins, through the SDK's public ad classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NetworkPlugins2Test {

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final AdsListenerWithRewarded listener = new AdsListenerWithRewarded() {
        @Override
        public void onRewarded(String label, int amount, boolean isComplete) {
            events.add("rewarded:" + amount + ":" + isComplete);
        }

        @Override
        public void onAdsLoaded(AdType adType) {
            events.add("loaded");
        }

        @Override
        public void onAdsFailed(AdType adType, AdsErrorCode code) {
            events.add("failed:" + code);
        }

        @Override
        public void onAdsExpanded(AdType adType) {
            events.add("expanded");
        }

        @Override
        public void onAdsCollapsed(AdType adType) {
            events.add("collapsed");
        }

        @Override
        public void onAdsClicked(AdType adType) {
            events.add("clicked");
        }
    };

    @After
    public void tearDown() throws Exception {
        InterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        Field manager = AdsManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        BaseApplication.isFullScreenAdShowing = false;
        Field lastCall = CheckDoubleClickOrCall.class.getDeclaredField("lastCallTime");
        lastCall.setAccessible(true);
        lastCall.setLong(null, 0);
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    /** Starts the SDK on a host activity whose cached remote config is the given JSON. */
    private static void start(String remoteConfig) throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "Json");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, AdsManager.REMOTE_CONFIG_KEY))) {
            w.write("{\"remote_config\":" + remoteConfig + "}");
        }
        MkSDK.getInstance().init(activity);
    }

    private void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue("timed out, events: " + events, done.getAsBoolean());
    }

    @Test
    public void mintegralInterstitialLoadsShowsAndCloses() throws IOException {
        start("{\"PHONE_INTERSTITIAL_IDS\":\"MINTEGRAL-mtg-unit|mtg-placement\",\"APP_IDS\":\"MINTEGRAL-1001-mtg-key\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.contains("loaded"));
        assertTrue(ads.show());
        waitUntil(() -> events.contains("collapsed"));
        assertEquals("[loaded, expanded, collapsed]", events.subList(0, 3).toString());
    }

    @Test
    public void applovinRewardedTakesTheApsBidAndRewards() throws IOException {
        start("{\"PHONE_REWARD_IDS\":\"APPLOVIN-max-unit|aps-video-slot\",\"APP_IDS\":\"AMAZON-aps-key\"}");
        // the host registers APS and a bid loader for the unit's slot
        AmzApsUtil.initSDK("aps-key");
        AmzApsUtil.createLoader(AmzApsUtil.AD_TYPE_VIDEO, "aps-video-slot");
        ShadowLog.clear();
        RewardedAds rewarded = RewardedAds.getInstance();
        rewarded.setAdsListener(listener);
        rewarded.preload();
        waitUntil(() -> events.contains("loaded"));
        assertTrue(ShadowLog.getLogsForTag("MkAppLovinPlugin").stream().anyMatch(l -> l.msg.equals("onAdLoaded from APS")));
        assertTrue(rewarded.show());
        waitUntil(() -> events.contains("collapsed"));
        assertEquals("[loaded, expanded, rewarded:1:true, collapsed]", events.subList(0, 4).toString());
    }

    @Test
    public void applovinLoadsWithoutABidWhenThereIsNoneOrItFails() throws IOException {
        start("{\"PHONE_INTERSTITIAL_IDS\":\"APPLOVIN-max-a|slot-without-loader,APPLOVIN-max-b|failing-slot\",\"APP_IDS\":\"AMAZON-aps-key\"}");
        // no APS app key: the bid request fails
        AmzApsUtil.initSDK("");
        AmzApsUtil.createLoader(AmzApsUtil.AD_TYPE_INTERSTITIAL, "failing-slot");
        ShadowLog.clear();
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.size() == 2);
        assertEquals("[loaded, loaded]", events.toString());
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("MkAppLovinPlugin").forEach(l -> logs.add(l.msg));
        Collections.sort(logs);
        assertEquals("[APS bid ended: amazon_ad_error, onAdLoaded from AppLovin, onAdLoaded from AppLovin]", logs.toString());
    }
}
