/*
 * Robolectric tests of app startup and SDK base services: the session counter and start time
 * written by BaseApplication, activity tracking in CustomActivityManager, local storage in
 * SharedPreferences and in files written on a thread pool, AdDFF's family settings and the ANR
 * watchdog. waitForPool bridges the asynchronous work by idling the main looper and retrying an
 * assertion. tearDown clears the activity manager and the static storage dirs so later tests do
 * not see a directory from this one.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppStartTest {

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
        BaseInternalManager.App_CACHE_DIR = null;
    }

    /**
     * Retries the assertion up to 100 times, idling the main looper each time and sleeping 20 ms
     * after a miss, so it waits about 2 seconds of sleep at most; the final run outside the loop
     * lets the last AssertionError fail the test.
     */
    private static void waitForPool(Runnable until) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                until.run();
                return;
            } catch (AssertionError e) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
            }
        }
        until.run();
    }

    @Test
    public void appStartCountsSessionsAndTracksActivities() {
        Context app = RuntimeEnvironment.getApplication();
        // The app started once in this fresh environment, so the App_Session counter in the Local
        // preferences is 1.
        assertEquals(1, app.getSharedPreferences("Local", Context.MODE_PRIVATE).getLong("App_Session", 0));
        assertTrue(BaseApplication.appStartTime > 0);

        // setup drives the activity through create, start and resume, so it becomes the top
        // activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        MkSDK.getInstance().init(activity);
        CustomActivityManager manager = CustomActivityManager.getInstance();
        assertSame(activity, manager.getTopActivity());
        assertSame(app, MkSDK.getInstance().getApplication());
        assertTrue(manager.isMainActivity(activity));
        assertFalse(manager.isAppBackground());

        // Stopping the only activity puts the app in the background and records its class as the
        // last activity.
        controller.pause().stop();
        assertTrue(manager.isAppBackground());
        assertEquals(Activity.class.getName(), manager.getLastActivityName());
    }

    @Test
    public void localStorageWorksAfterTheStart() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MkSDK.getInstance().init(activity);
        // APP_FILES_DIR is filled in asynchronously after init, so it is polled for.
        waitForPool(() -> assertEquals(activity.getFilesDir(), BaseInternalManager.APP_FILES_DIR));

        BaseInternalManager.saveLocalValueToSP("k", "v1");
        assertEquals("v1", BaseInternalManager.getLocalValueFromSP("k"));
        BaseInternalManager.saveLocalValueToSP("k", "");
        // Saving an empty value is ignored and the earlier value v1 stays.
        assertEquals("an empty value is not saved", "v1", BaseInternalManager.getLocalValueFromSP("k"));

        BaseInternalManager.saveLocalValueToFile("common_key", "{\"extra_key_values\":[]}");
        // written on the thread pool, under the app's files dir
        waitForPool(() -> assertEquals("{\"extra_key_values\":[]}", BaseInternalManager.getLocalValueFromFile("common_key")));
        assertTrue(new File(activity.getFilesDir(), "Json/common_key").exists());
        // The synchronous read gives null for an absent key, while the callback read below gives
        // an empty string.
        assertNull(BaseInternalManager.getLocalValueFromFile("missing"));

        String[] read = new String[1];
        BaseInternalManager.ReadLocalValueFromFile("missing", content -> read[0] = content);
        waitForPool(() -> assertEquals("", read[0]));

        // more reads at once than the pool's threads and queue hold: each still answers
        int reads = Runtime.getRuntime().availableProcessors() * 3 + 1;
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(reads);
        for (int i = 0; i < reads; i++) {
            // Each callback blocks until release opens, so all reads are in flight at the same
            // time.
            BaseInternalManager.ReadLocalValueFromFile("common_key", content -> {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
                answered.countDown();
            });
        }
        release.countDown();
        // Every one of the reads must answer within 5 seconds after release.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void familyModeTakesTheRatingTheGetterAccepts() {
        AdDFF dff = AdDFF.getInstance();
        // With child-directed treatment on, a lowercase g and a null rating both count as family
        // mode, while PG does not.
        dff.setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        dff.setMaxAdContentRating("g");
        assertTrue(dff.isDesignForFamily());
        dff.setMaxAdContentRating(null);
        assertTrue(dff.isDesignForFamily());
        dff.setMaxAdContentRating("PG");
        assertFalse(dff.isDesignForFamily());
    }

    @Test
    public void anrReporterRecordsAnrOnceKeptRunning() throws InterruptedException {
        // checkWatchDogState returns the ordinal of the InitState, so it is compared with
        // INITIALIZED's ordinal.
        assertEquals(MkAnrReporter.InitState.INITIALIZED.ordinal(), BaseApplication.checkWatchDogState());
        assertTrue(MkAnrReporter.getInstance().isInitialized());
        // a fresh watchdog: one started by an earlier test may have lost its check to a looper reset
        BaseApplication.releaseAnrWatchDog();
        BaseApplication.initAnrWatchDog(RuntimeEnvironment.getApplication());
        BaseApplication.keepRunningAnrWatchDog(true);
        // Clears earlier logs so only an ANR report from this block can satisfy the check.
        ShadowLog.clear();
        // the main thread is blocked past the watchdog's 5 s
        Thread.sleep(7000);
        // The recorded ANR shows up as log output under the FirebaseCrashlytics tag.
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
        // Stops the watchdog so it does not run into later tests.
        BaseApplication.releaseAnrWatchDog();
    }
}
