package com.common.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CheckDoubleClickOrCall;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the ad tests share: the host's start, a bounded wait and the resets of the SDK's statics. */
class AdsTestSupport {

    /** Runs the main looper for up to looperMillis in steps of stepMillis, 20 ms apart for worker threads, until done. */
    static boolean waitUntil(long looperMillis, long stepMillis, BooleanSupplier done) {
        for (long t = 0; t < looperMillis && !done.getAsBoolean(); t += stepMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        return done.getAsBoolean();
    }

    /** Starts the SDK on a host activity, with the manifest meta-data given as key, value, key, value... */
    static ActivityController<Activity> startWithMetaData(String... keysAndValues) {
        Bundle metaData = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            metaData.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        MkSDK.getInstance().init(controller.get());
        return controller;
    }

    /** Starts the SDK on a host activity whose cached remote config is the given "remote_config" JSON. */
    static Activity startWithRemoteConfig(String remoteConfig) throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "Json");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, AdsManager.REMOTE_CONFIG_KEY))) {
            w.write("{\"remote_config\":" + remoteConfig + "}");
        }
        MkSDK.getInstance().init(activity);
        return activity;
    }

    /** Drops the ad singletons and the statics a test leaves behind (the ads' destroy first: it reads the app). */
    static void resetAds() throws Exception {
        InterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        BannerAds.onDestroy();
        BaseApplication.isFullScreenAdShowing = false;
        // the 2 s guard against repeated show() calls keeps its time across tests, while the test clock restarts
        Field lastCall = CheckDoubleClickOrCall.class.getDeclaredField("lastCallTime");
        lastCall.setAccessible(true);
        lastCall.setLong(null, 0);
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
