package com.common.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.multiple.AdUnitEntry;
import com.common.android.ads.platform.multiple.MkBanner;
import com.common.android.ads.platform.multiple.MkInterstitial;
import com.common.android.utils.AppUtils;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Ad network plugins (FAN, AdColony, Unity Ads, Vungle, Fyber): one full-screen unit each and a Unity Ads banner,
 * built as the SDK's ad lists build their units; app ids from the manifest's APP_IDS.
 */
class PluginsExample {

    static void run(MainActivity activity) {
        List<MkInterstitial> units = new ArrayList<>();
        for (String unit : new String[]{"FAN-111_222", "UNITY-Interstitial_Android"}) {
            units.add(unit(activity, unit, AdType.AdTypeInterstitialAds, unit + " interstitial"));
        }
        for (String unit : new String[]{"ADCOLONY-vz123", "VUNGLE-REW-1", "FYBER-102031"}) {
            units.add(unit(activity, unit, AdType.AdTypeRewardedAds, unit + " rewarded"));
        }
        for (MkInterstitial unit : units) {
            unit.preload("example");
        }
        // each network starts its SDK 2 s after its first request
        for (int i = 0; i < 100 && !units.stream().allMatch(MkInterstitial::isLoaded); i++) {
            pass(100);
        }
        for (MkInterstitial unit : units) {
            ExampleRun.print(unit.getAdPrefix() + unit.getAdUnitId() + " show", unit.show());
            pass(500);
            unit.destroy();
        }

        AdUnitEntry entry = AdUnitEntry.createAdUnitEntry("UNITY-Banner_Android");
        MkBanner banner = new MkBanner.Builder(activity).setAdListener(listener("UNITY-Banner_Android banner"))
                .setAdVendor(entry.getVendor()).setAdUnitId(entry.getAdUnitId()).setAdPrefix(entry.getPrefix()).build();
        ExampleRun.print("UNITY-Banner_Android banner preload", banner.preload("example"));
        pass(500);
        banner.destory();
    }

    /**
     * A Mintegral interstitial and an AppLovin MAX rewarded unit (with an Amazon APS bid),
     * built from the manifest's meta-data as the SDK's ad lists build their units; the app ids come from "APP_IDS".
     */
    static void runMintegralAndAppLovin(MainActivity activity) {
        // the SDK's start registered APS (APP_IDS names AMAZON-); the AppLovin plugin makes the bid loader for its slot
        MkInterstitial mintegral = unit(activity, AppUtils.getMetaData(activity, "Example Mintegral Interstitial"), AdType.AdTypeInterstitialAds, "Mintegral interstitial");
        MkInterstitial applovin = unit(activity, AppUtils.getMetaData(activity, "Example AppLovin Rewarded"), AdType.AdTypeRewardedAds, "AppLovin rewarded");
        ShadowLog.clear();
        mintegral.preload("example");
        applovin.preload("example");
        // Mintegral starts its SDK 2 s after the first request
        for (int i = 0; i < 100 && !(mintegral.isLoaded() && applovin.isLoaded()); i++) {
            pass(100);
        }
        List<String> bid = new ArrayList<>();
        ShadowLog.getLogsForTag("MkAppLovinPlugin").forEach(l -> bid.add(l.msg));
        ExampleRun.print("APS bid for " + applovin.getExtra() + " in the AppLovin load", bid);
        ExampleRun.print("Mintegral interstitial show", mintegral.show());
        pass(1000);
        ExampleRun.print("AppLovin rewarded show", applovin.show());
        pass(1000);
        mintegral.destroy();
        applovin.destroy();
    }

    // lets the main looper's clock run, so that delayed events arrive
    static void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            ExampleRun.waitFor(100);
        }
    }

    // a unit "PREFIX-id|extra" as the SDK's ad lists build it
    static MkInterstitial unit(MainActivity activity, String adUnit, AdType type, String name) {
        AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(adUnit);
        return new MkInterstitial.Builder(activity).setAdListener(listener(name))
                .setAdVendor(entry.getVendor()).setAdID(entry.getAdUnitId()).setAdPrefix(entry.getPrefix())
                .setExtra(entry.getExtra()).setAdType(type).build();
    }

    static AdsListenerWithRewarded listener(String name) {
        return new AdsListenerWithRewarded() {
            @Override
            public void onRewarded(String label, int amount, boolean isComplete) {
                ExampleRun.print(name, "rewarded " + amount + ", complete=" + isComplete);
            }

            @Override
            public void onAdsLoaded(AdType adType) {
                ExampleRun.print(name, "loaded");
            }

            @Override
            public void onAdsFailed(AdType adType, AdsErrorCode code) {
                ExampleRun.print(name, "failed " + code);
            }

            @Override
            public void onAdsExpanded(AdType adType) {
                ExampleRun.print(name, "opened");
            }

            @Override
            public void onAdsCollapsed(AdType adType) {
                ExampleRun.print(name, "closed");
            }

            @Override
            public void onAdsClicked(AdType adType) {
                ExampleRun.print(name, "clicked");
            }
        };
    }
}
