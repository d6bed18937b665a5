package com.common.android.example;

import android.view.View;

import com.common.android.ads.AdsManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad network plugins (FAN, AdColony, Unity Ads, Vungle, Fyber): one full-screen unit each and a Unity Ads banner,
 * each plugin made from its prefix and driven as MkInterstitial and MkBanner do; app ids from the manifest's APP_IDS.
 */
class PluginsExample {

    static void run(MainActivity activity) {
        // prefix + unit id -> rewarded
        Map<String, Boolean> units = new LinkedHashMap<>();
        units.put("FAN-111_222", false);
        units.put("ADCOLONY-vz123", true);
        units.put("UNITY-Interstitial_Android", false);
        units.put("VUNGLE-REW-1", true);
        units.put("FYBER-102031", true);

        Map<MkAdBasePlugin, List<String>> heard = new LinkedHashMap<>();
        for (Map.Entry<String, Boolean> unit : units.entrySet()) {
            String prefix = unit.getKey().substring(0, unit.getKey().indexOf('-') + 1);
            List<String> events = new ArrayList<>();
            MkAdBasePlugin plugin = create(prefix, unit.getKey().substring(prefix.length()), true, unit.getValue(), events);
            if (plugin != null) {
                heard.put(plugin, events);
                plugin.requestFullScreenAd();
            }
        }
        // each network initializes (about 2 s, on a small thread pool), then loads
        for (int i = 0; i < 100 && !allAnswered(heard.values()); i++) {
            ExampleRun.waitFor(100);
        }
        for (Map.Entry<MkAdBasePlugin, List<String>> e : heard.entrySet()) {
            MkAdBasePlugin plugin = e.getKey();
            boolean shown = plugin.showInterstitialOrRewardAd();
            ExampleRun.waitFor(200);
            ExampleRun.print(plugin.getSDKName() + (plugin.isRewardAd() ? " rewarded " : " interstitial ")
                    + plugin.getAdUnitId(), "shown=" + shown + ", heard " + e.getValue());
        }

        List<String> events = new ArrayList<>();
        MkAdBasePlugin banner = create("UNITY-", "Banner_Android", false, false, events);
        if (banner != null) {
            banner.requestBannerAd();
            ExampleRun.waitFor(500);
            View view = banner.getAdView();
            if (view != null) {
                view.measure(0, 0);
            }
            ExampleRun.print("UNITY- banner Banner_Android", "heard " + events + ", view "
                    + (view == null ? null : view.getClass().getSimpleName() + " " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight()));
            banner.onDestroy();
        }
    }

    private static boolean allAnswered(Iterable<List<String>> heard) {
        for (List<String> events : heard) {
            if (!events.contains("loaded") && events.stream().noneMatch(e -> e.startsWith("failed"))) {
                return false;
            }
        }
        return true;
    }

    private static MkAdBasePlugin create(String prefix, String adUnit, boolean fullScreen, boolean reward, List<String> events) {
        try {
            MkAdBasePlugin plugin = (MkAdBasePlugin) Class.forName(AdsManager.getInstance().getAdPluginName(prefix)).newInstance();
            plugin.setup(new AdUnitConfig.Builder().setAdUnit(adUnit).setAdVendorName(prefix).setIsFullScreenAd(fullScreen)
                    .setIsRewardAd(reward).setAppId(AdsManager.getInstance().parseAppIDFromConfig(prefix)).build(), new MkAdPluginListener() {
                public void onAdPluginBeforeToLoad() { events.add("before load"); }
                public void onAdPluginFailedToLoad(String error) { events.add("failed " + error); }
                public void onAdPluginLoaded() { events.add("loaded"); }
                public void onAdPluginOpened() { events.add("opened"); }
                public void onAdPluginOpenFailed(String error) { events.add("open failed " + error); }
                public void onAdPluginClosed(AdCloseType closeType, String... adPlugin) { events.add("closed " + closeType); }
                public void onAdPluginClicked() { events.add("clicked"); }
            });
            return plugin;
        } catch (Exception e) {
            ExampleRun.print(prefix + " plugin", e);
            return null;
        }
    }
}
