package com.common.android.mkapplovinadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppLovinApsTest {

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
    }

    // sets the plugin up as MkInterstitial does, loads and tells which network MAX loaded from
    private static String loadedFrom(String slot) {
        List<String> heard = new ArrayList<>();
        MkAppLovinPlugin plugin = new MkAppLovinPlugin();
        plugin.setup(new AdUnitConfig.Builder().setAdUnit("max-unit").setAdSlot(slot).setIsFullScreenAd(true)
                .setSupportAmazonAps(true).build(), new MkAdPluginListener() {
            @Override
            public void onAdPluginBeforeToLoad() {
            }

            @Override
            public void onAdPluginLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdPluginFailedToLoad(String error) {
                heard.add(error);
            }

            @Override
            public void onAdPluginOpened() {
            }

            @Override
            public void onAdPluginOpenFailed(String error) {
            }

            @Override
            public void onAdPluginClosed(AdCloseType type, String... desc) {
            }

            @Override
            public void onAdPluginClicked() {
            }
        });
        ShadowLog.clear();
        plugin.requestFullScreenAd();
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[loaded]", heard.toString());
        return ShadowLog.getLogsForTag("MkAppLovinPlugin").get(ShadowLog.getLogsForTag("MkAppLovinPlugin").size() - 1).msg;
    }

    @Test
    public void apsBidIsHandedToTheMaxLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MkSDK.getInstance().init(activity);
        AmzApsUtil.createLoader(AmzApsUtil.AD_TYPE_INTERSTITIAL, "slot-1");
        // no APS registration yet: the bid fails and MAX loads without it
        assertEquals("onAdLoaded from AppLovin", loadedFrom("slot-1"));
        AmzApsUtil.initSDK("aps-app-key");
        assertEquals("onAdLoaded from APS", loadedFrom("slot-1"));
        // no loader for the slot: a plain MAX load
        assertEquals("onAdLoaded from AppLovin", loadedFrom("slot-2"));
    }
}
