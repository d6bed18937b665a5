/*
 * Robolectric tests start ad units from remote config JSON, where each unit string has a network
 * prefix and an optional slot after a bar, then check the order of listener callbacks. The APS
 * tests also read the AppLovin plugin's log lines through ShadowLog, clearing the log after
 * startup so only lines from the preload are compared. Events are recorded without the ad type
 * because each test uses a single facade. tearDown resets the ads and drops the AdsManager
 * instance before the next test.
 */
package com.common.android.ads;

import static com.common.android.ads.AdsTestSupport.clearStatic;
import static com.common.android.ads.AdsTestSupport.resetAds;
import static com.common.android.ads.AdsTestSupport.startWithRemoteConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.amz.AmzApsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Full-screen ads of the Mintegral and AppLovin plugins, through the SDK's public ad classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NetworkPlugins2Test {

    /**
     * Synchronized because callbacks may arrive on other threads while the test thread polls the
     * list.
     */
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
        resetAds();
        clearStatic(AdsManager.class, "instance");
    }

    private void waitUntil(BooleanSupplier done) {
        // Larger limits than FullScreenAdsTest's helper (30000 and 100 instead of 16000 and 40),
        // and the message shows the events seen so far.
        boolean held = AdsTestSupport.waitUntil(30000, 100, done);
        assertTrue("timed out, events: " + events, held);
    }

    @Test
    public void mintegralInterstitialLoadsShowsAndCloses() throws IOException {
        // APP_IDS gives the Mintegral app entry; the interstitial unit carries a placement after
        // the bar.
        startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"MINTEGRAL-mtg-unit|mtg-placement\",\"APP_IDS\":\"MINTEGRAL-1001-mtg-key\"}");
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        waitUntil(() -> events.contains("loaded"));
        assertTrue(ads.show());
        waitUntil(() -> events.contains("collapsed"));
        // Only the first three events are compared, since more may follow after the collapse.
        assertEquals("[loaded, expanded, collapsed]", events.subList(0, 3).toString());
    }

    @Test
    public void applovinRewardedTakesTheApsBidAndRewards() throws IOException {
        startWithRemoteConfig("{\"PHONE_REWARD_IDS\":\"APPLOVIN-max-unit|aps-video-slot\",\"APP_IDS\":\"AMAZON-aps-key\"}");
        // the start registers APS, the plugin makes the bid loader for the unit's slot
        ShadowLog.clear();
        RewardedAds rewarded = RewardedAds.getInstance();
        rewarded.setAdsListener(listener);
        rewarded.preload();
        waitUntil(() -> events.contains("loaded"));
        // This log line shows the load came through the APS bid rather than a plain AppLovin load.
        assertTrue(ShadowLog.getLogsForTag("MkAppLovinPlugin").stream().anyMatch(l -> l.msg.equals("onAdLoaded from APS")));
        assertTrue(rewarded.show());
        waitUntil(() -> events.contains("collapsed"));
        // The complete reward of 1 is expected between expanded and collapsed.
        assertEquals("[loaded, expanded, rewarded:1:true, collapsed]", events.subList(0, 4).toString());
    }

    @Test
    public void applovinLoadsWithoutABidWhenThereIsNoneOrItFails() throws IOException {
        // Unit a has no slot; unit b names a slot.
        startWithRemoteConfig("{\"PHONE_INTERSTITIAL_IDS\":\"APPLOVIN-max-a,APPLOVIN-max-b|failing-slot\",\"APP_IDS\":\"AMAZON-aps-key\"}");
        // a unit without a slot has no bid loader; with the APS app key dropped the other's bid request fails
        AmzApsUtil.initSDK("");
        ShadowLog.clear();
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        // Both units must still report loaded even though the bid for b fails.
        waitUntil(() -> events.size() == 2);
        assertEquals("[loaded, loaded]", events.toString());
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("MkAppLovinPlugin").forEach(l -> logs.add(l.msg));
        // Sorting makes the comparison independent of the order the two units logged in.
        Collections.sort(logs);
        // Expected: one ended bid with the amazon_ad_error reason and two plain AppLovin loads.
        assertEquals("[APS bid ended: amazon_ad_error, onAdLoaded from AppLovin, onAdLoaded from AppLovin]", logs.toString());
    }
}
