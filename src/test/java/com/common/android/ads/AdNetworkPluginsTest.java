/*
 * Robolectric tests that start the SDK with manifest meta-data naming one ad unit and the
 * networks' app ids, then drive InterstitialAds, RewardedAds or BannerAds and check the listener's
 * events. Every callback appends a short word to a list, and each wait polls that list through
 * AdsTestSupport.waitUntil while the main looper runs. One test resets network initializers'
 * statics by reflection and checks that each initializer answers its listener. resetAds runs after
 * each test and drops the ad singletons, so the next start is fresh.
 */
package com.common.android.ads;

import static com.common.android.ads.AdsTestSupport.clearStatic;
import static com.common.android.ads.AdsTestSupport.resetAds;
import static com.common.android.ads.AdsTestSupport.startWithMetaData;
import static com.common.android.ads.AdsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.mkfanadapter.MkFanAdSdkInitializer;
import com.common.android.mkfyberplugin.MkFyberSdkInitializer;
import com.common.android.mkunityadsadapter.UnityAdSdkInitializer;
import com.facebook.ads.AudienceNetworkAds;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.core.properties.SdkProperties;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Full-screen ads and a banner through the network plugins (FAN, AdColony, Unity Ads, Vungle, Fyber).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AdNetworkPluginsTest {

    /**
     * Callbacks may append from other threads while the test reads, hence a copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Records each event as a word, with the failure code or the reward's completion flag
     * appended, e.g. "failed NETWORK_NO_FILL" or "rewarded true".
     */
    private final AdsListenerWithRewarded listener = new AdsListenerWithRewarded() {
        public void onAdsLoaded(AdType adType) { heard.add("loaded"); }
        public void onAdsFailed(AdType adType, AdsErrorCode code) { heard.add("failed " + code); }
        public void onAdsExpanded(AdType adType) { heard.add("opened"); }
        public void onAdsCollapsed(AdType adType) { heard.add("closed"); }
        public void onAdsClicked(AdType adType) { heard.add("clicked"); }
        public void onRewarded(String label, int amount, boolean complete) { heard.add("rewarded " + complete); }
    };

    @After
    public void tearDown() throws Exception {
        resetAds();
    }

    /**
     * Each entry is a network prefix, a dash and that network's app id, and the entries are joined
     * by commas.
     */
    private static final String APP_IDS = "ADCOLONY-app7,UNITY-1234567,VUNGLE-vungle7,FYBER-102030";

    // the ad unit list and the networks' app ids from the manifest, then the SDK's start
    private static void start(String key, String ids) {
        startWithMetaData(key, ids, "APP_IDS", APP_IDS);
    }

    // loads the unit, shows it and checks what the listener heard, in order
    private void loadShowAndClose(boolean rewarded, String id) {
        start(rewarded ? "Phone Rewarded" : "Phone Interstitial", id);
        if (rewarded) {
            RewardedAds.getInstance().setAdsListener(listener);
            RewardedAds.getInstance().preload();
        } else {
            InterstitialAds.getInstance().setAdsListener(listener);
            InterstitialAds.getInstance().preload();
        }
        // Allows up to 5000 ms of looper time in 20 ms steps for the load; on failure the message
        // prints what was heard.
        assertTrue(heard.toString(), waitUntil(5000, 20, () -> heard.contains("loaded")));
        assertTrue(rewarded ? RewardedAds.getInstance().show() : InterstitialAds.getInstance().show());
        assertTrue(heard.toString(), waitUntil(2000, 20, () -> heard.contains("closed")));
        List<String> expected = rewarded ? Arrays.asList("loaded", "opened", "rewarded true", "closed")
                : Arrays.asList("loaded", "opened", "closed");
        // Duplicates are dropped, keeping first occurrences, and only the leading events are
        // compared, so repeats and later extras pass: loaded, opened, opened, closed, clicked
        // reduces to loaded, opened, closed.
        assertEquals(expected, new ArrayList<>(new LinkedHashSet<>(heard)).subList(0, expected.size()));
    }

    @Test
    public void fanInterstitial() {
        loadShowAndClose(false, "FAN-111_222");
    }

    @Test
    public void adColonyRewarded() {
        loadShowAndClose(true, "ADCOLONY-vz123");
    }

    @Test
    public void unityAdsRewarded() {
        loadShowAndClose(true, "UNITY-Rewarded_Android");
    }

    @Test
    public void vungleInterstitial() {
        loadShowAndClose(false, "VUNGLE-INT-1");
    }

    @Test
    public void fyberRewarded() {
        loadShowAndClose(true, "FYBER-555");
    }

    // a play that fails after show() returned true ends the ad
    @Test
    public void vunglePlayThatFailsEndsTheAd() {
        start("Phone Interstitial", "VUNGLE-INT-1");
        InterstitialAds.getInstance().setAdsListener(listener);
        InterstitialAds.getInstance().preload();
        assertTrue(heard.toString(), waitUntil(5000, 20, () -> heard.contains("loaded")));
        assertTrue(InterstitialAds.getInstance().show());
        // The unit id without its "VUNGLE-" prefix names the placement to expire.
        Vungle.expire("INT-1");
        assertTrue(heard.toString(), waitUntil(2000, 20, () -> heard.contains("closed")));
        // The failed play must end with closed but must never be reported as opened.
        assertFalse(heard.contains("opened"));
    }

    /**
     * Records only the outcome of an initialization and ignores the in-progress callback.
     */
    private final SDKInitializeListener initListener = new SDKInitializeListener() {
        public void onSDKInitializing() { }
        public void onSDKInitSuccess() { heard.add("init success"); }
        public void onSDKInitError(String error) { heard.add("init error"); }
    };

    // a new initializer, as if no network had started yet
    private static void resetInitializer(Class<?> cls) throws Exception {
        // Both statics are private, hence reflection; a renamed field makes the test throw
        // NoSuchFieldException.
        Field inited = cls.getDeclaredField("sdkInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        clearStatic(cls, "instance");
    }

    private void waitFor(String event) {
        // Waits 10000 ms of looper time in 20 ms steps, twice the ad-load wait.
        assertTrue(heard.toString(), waitUntil(10000, 20, () -> heard.contains(event)));
    }

    // Unity Ads and Fyber initialize again after a failed initialization (no context); FAN reports success
    // when Audience Network was initialized elsewhere
    @Test
    public void initializersAnswerEachListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resets Unity's own initialization state along with the initializer's, so both start from
        // NOT_STARTED.
        SdkProperties.setInitializeState(SdkProperties.InitializationState.NOT_STARTED);
        resetInitializer(UnityAdSdkInitializer.class);
        // A null context must end in "init error", and the second call on the same instance must
        // then succeed.
        UnityAdSdkInitializer.getInstance().init(null, "1234567", initListener);
        waitFor("init error");
        UnityAdSdkInitializer.getInstance().init(activity, "1234567", initListener);
        waitFor("init success");

        // Cleared so that the next waits cannot match events left from the Unity run.
        heard.clear();
        resetInitializer(MkFyberSdkInitializer.class);
        MkFyberSdkInitializer.getInstance().init(null, "102030", initListener);
        waitFor("init error");
        MkFyberSdkInitializer.getInstance().init(activity, "102030", initListener);
        waitFor("init success");

        heard.clear();
        resetInitializer(MkFanAdSdkInitializer.class);
        AudienceNetworkAds.buildInitSettings(activity).initialize();
        MkFanAdSdkInitializer.getInstance().init(activity, initListener);
        waitFor("init success");
    }

    @Test
    public void unitWithoutIdFailsToLoad() {
        // The unit keeps its VUNGLE- prefix but has nothing before the "|", and loading it must
        // report NETWORK_NO_FILL.
        start("Phone Interstitial", "VUNGLE-|x");
        InterstitialAds.getInstance().setAdsListener(listener);
        InterstitialAds.getInstance().preload();
        assertTrue(waitUntil(5000, 20, () -> heard.contains("failed " + AdsErrorCode.NETWORK_NO_FILL)));
        // The failure must be the only event, so no load, open or close may have followed it.
        assertEquals(Arrays.asList("failed " + AdsErrorCode.NETWORK_NO_FILL), heard);
    }

    // a banner unit through BannerAds: the plugin's view is shown in the container
    private View showsBanner(String id) {
        start("Phone Banner", id);
        BannerAds ads = BannerAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        // show follows preload at once, and the test then waits for both the load event and a
        // child in the container.
        ads.show();
        // getAdView gives the container rather than the network's view, and the plugin's view is
        // the container's last child.
        ViewGroup container = (ViewGroup) ads.getAdView();
        assertTrue(heard.toString(), waitUntil(5000, 20, () -> heard.contains("loaded") && container.getChildCount() > 0));
        return container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void unityAdsBanner() {
        View banner = showsBanner("UNITY-Banner_Android");
        assertTrue(banner instanceof BannerView);
        // Measuring with unspecified specs (0) checks that the Unity banner asks for a real
        // height.
        banner.measure(0, 0);
        assertTrue(banner.getMeasuredHeight() > 0);
    }

    // Vungle and Fyber make their banner view just after reporting loaded
    @Test
    public void vungleBanner() {
        assertTrue(showsBanner("VUNGLE-BANNER-1") instanceof VungleBanner);
    }

    @Test
    public void fyberBanner() {
        ViewGroup banner = (ViewGroup) showsBanner("FYBER-777");
        assertTrue("the ad is bound into the plugin's view", banner.getChildCount() > 0);
    }
}
