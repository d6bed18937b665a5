package com.common.android.example;

import com.common.android.ads.AdType;
import com.common.android.ads.platform.multiple.AdUnitEntry;
import com.common.android.ads.platform.multiple.MkBanner;
import com.common.android.ads.platform.multiple.MkInterstitial;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad network plugins (FAN, AdColony, Unity Ads, Vungle, Fyber): one full-screen unit each and a Unity Ads banner,
 * built as the SDK's ad lists build their units; app ids from the manifest's APP_IDS.
 */
class PluginsExample {

    static void run(MainActivity activity) {
        List<MkInterstitial> units = new ArrayList<>();
        for (String unit : new String[]{"FAN-111_222", "UNITY-Interstitial_Android"}) {
            units.add(Plugins2Example.unit(activity, unit, AdType.AdTypeInterstitialAds, unit + " interstitial"));
        }
        for (String unit : new String[]{"ADCOLONY-vz123", "VUNGLE-REW-1", "FYBER-102031"}) {
            units.add(Plugins2Example.unit(activity, unit, AdType.AdTypeRewardedAds, unit + " rewarded"));
        }
        for (MkInterstitial unit : units) {
            unit.preload("example");
        }
        // each network starts its SDK 2 s after its first request
        for (int i = 0; i < 100 && !units.stream().allMatch(MkInterstitial::isLoaded); i++) {
            Plugins2Example.pass(100);
        }
        for (MkInterstitial unit : units) {
            ExampleRun.print(unit.getAdPrefix() + unit.getAdUnitId() + " show", unit.show());
            Plugins2Example.pass(500);
            unit.destroy();
        }

        AdUnitEntry entry = AdUnitEntry.createAdUnitEntry("UNITY-Banner_Android");
        MkBanner banner = new MkBanner.Builder(activity).setAdListener(Plugins2Example.listener("UNITY-Banner_Android banner"))
                .setAdVendor(entry.getVendor()).setAdUnitId(entry.getAdUnitId()).setAdPrefix(entry.getPrefix()).build();
        ExampleRun.print("UNITY-Banner_Android banner preload", banner.preload("example"));
        Plugins2Example.pass(500);
        banner.destory();
    }
}
