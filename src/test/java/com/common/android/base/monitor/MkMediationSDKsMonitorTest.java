/*
 * Robolectric test that a Unity Ads interstitial request made right after SDK init does not load
 * until Unity Ads is initialized. The first phase lets no one initialize Unity Ads and polls until
 * the Mk initializer does it. The second phase starts afresh and initializes Unity Ads directly,
 * so the already pending request loads. The helpers share global SDK and Unity state, which
 * startUnityFresh resets and tearDown clears after each test.
 */
package com.common.android.base.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkunityadsadapter.MkUnityAdsMediationSDKInitUtil;
import com.common.android.mkunityadsadapter.MkUnityAdsPlugin;
import com.common.android.mkunityadsadapter.UnityAdSdkInitializer;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MkMediationSDKsMonitorTest {

    @After
    public void tearDown() {
        // Static SDK state is cleared here so that one test's init, activity and files directory
        // do not carry into the next test in the same JVM.
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    /**
     * Polls done until it holds, idling the main looper each round so posted main-thread work
     * runs, and sleeping 20 ms so background threads progress. Returns true as soon as done holds,
     * and false once millis have passed or the thread is interrupted. With () -> false it is
     * simply a pause of about millis.
     */
    private static boolean waitUntil(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    // Unity Ads not yet up, and a new Mk initializer
    private static void startUnityFresh(Activity activity) {
        // Resetting the Unity state to NOT_STARTED and calling UnityAdSdkInitializer.destory()
        // makes the next init behave as on a cold start, even when an earlier phase already
        // initialized Unity Ads.
        SdkProperties.setInitializeState(SdkProperties.InitializationState.NOT_STARTED);
        UnityAdSdkInitializer.destory();
        MkSDK.getInstance().init(activity);
        // The result is ignored: this is a one-second pause that lets init's posted work run
        // before an ad is requested.
        waitUntil(1000, () -> false);
    }

    private static MkUnityAdsPlugin requestUnityAd() {
        MkUnityAdsPlugin plugin = new MkUnityAdsPlugin();
        // A full-screen unit is configured so that requestFullScreenAd applies. The listener
        // ignores every callback, because the tests poll isAdLoaded instead.
        plugin.setup(new AdUnitConfig.Builder().setAppId("1234567").setAdUnit("Interstitial_Android")
                .setIsFullScreenAd(true).build(), new MkAdPluginListener() {
            public void onAdPluginBeforeToLoad() {}
            public void onAdPluginFailedToLoad(String error) {}
            public void onAdPluginLoaded() {}
            public void onAdPluginOpened() {}
            public void onAdPluginOpenFailed(String error) {}
            public void onAdPluginClosed(AdCloseType closeType, String... adPlugin) {}
            public void onAdPluginClicked() {}
        });
        plugin.requestFullScreenAd();
        return plugin;
    }

    @Test
    public void monitorWaitsForTheMediationSDKThenEndsOnInitOrTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // Written into the package manager's metadata before any init, so the app's metadata names
        // the initializer class under unityInitializerClassName.
        metaData.putString("unityInitializerClassName", MkUnityAdsMediationSDKInitUtil.class.getName());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // nobody initializes Unity Ads: after the monitor's timeout (20 s) the Mk initializer does
        startUnityFresh(activity);
        MkUnityAdsPlugin waiting = requestUnityAd();
        // During the first 2 s the ad must not load, because nothing has initialized Unity Ads
        // yet.
        assertFalse(waitUntil(2000, waiting::isAdLoaded));
        // Each poll that finds the ad unloaded issues a new request, so a request made after the
        // Mk initializer runs can load. The 25 s bound covers the monitor's wait.
        assertTrue(waitUntil(25000, () -> {
            if (!waiting.isAdLoaded()) {
                waiting.requestFullScreenAd();
            }
            return waiting.isAdLoaded();
        }));
        assertTrue(UnityAds.isInitialized());

        // set up again after that timeout, the monitor waits anew: the request waits for the mediation SDK, then loads
        startUnityFresh(activity);
        MkUnityAdsPlugin plugin = requestUnityAd();
        assertFalse(waitUntil(1000, plugin::isAdLoaded));
        // Unity Ads is initialized directly here, without re-requesting. The request made at 109
        // must then load on its own within 3 s.
        UnityAds.initialize(activity, "1234567", false, new IUnityAdsInitializationListener() {
            public void onInitializationComplete() {}
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {}
        });
        assertTrue(waitUntil(3000, plugin::isAdLoaded));
    }
}
