package com.common.android.ads;

import static com.common.android.ads.AdsTestSupport.resetAds;
import static com.common.android.ads.AdsTestSupport.startWithMetaData;
import static com.common.android.ads.AdsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.base.application.BaseApplication;
import com.unity3d.services.banners.BannerView;
import com.vungle.warren.VungleBanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    private final List<String> heard = new CopyOnWriteArrayList<>();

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
        assertTrue(heard.toString(), waitUntil(5000, 20, () -> heard.contains("loaded")));
        assertTrue(rewarded ? RewardedAds.getInstance().show() : InterstitialAds.getInstance().show());
        assertTrue(heard.toString(), waitUntil(2000, 20, () -> heard.contains("closed")));
        List<String> expected = rewarded ? Arrays.asList("loaded", "opened", "rewarded true", "closed")
                : Arrays.asList("loaded", "opened", "closed");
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

    @Test
    public void unitWithoutIdFailsToLoad() {
        start("Phone Interstitial", "VUNGLE-|x");
        InterstitialAds.getInstance().setAdsListener(listener);
        InterstitialAds.getInstance().preload();
        assertTrue(waitUntil(5000, 20, () -> heard.contains("failed " + AdsErrorCode.NETWORK_NO_FILL)));
        assertEquals(Arrays.asList("failed " + AdsErrorCode.NETWORK_NO_FILL), heard);
    }

    // a banner unit through BannerAds: the plugin's view is shown in the container
    private View showsBanner(String id) {
        start("Phone Banner", id);
        BannerAds ads = BannerAds.getInstance();
        ads.setAdsListener(listener);
        ads.preload();
        ads.show();
        ViewGroup container = (ViewGroup) ads.getAdView();
        assertTrue(heard.toString(), waitUntil(5000, 20, () -> heard.contains("loaded") && container.getChildCount() > 0));
        return container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void unityAdsBanner() {
        View banner = showsBanner("UNITY-Banner_Android");
        assertTrue(banner instanceof BannerView);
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
