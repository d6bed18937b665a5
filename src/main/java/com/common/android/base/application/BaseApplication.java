/*
 * Base application class that records the launch time and a saved launch count, passes activity
 * lifecycle events to CustomActivityManager and starts the ANR reporter. Work for reporter SDKs
 * goes to a static ReporterListener. onCreate reaches that listener only if setReporterListener
 * was called earlier, and each static forwarder does nothing while no listener is set. Static
 * fields also hold ad-related state that is shared across the app.
 */
package com.common.android.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.common.android.base.MkAnrReporter;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{
    private static String TAG = "BaseApplication";

    private static ReporterListener mReporterListener = null;
    private static final Handler mHandler = new Handler();

    public static ConcurrentHashMap<String, ArrayList<String>> groupedAdUnitIdMap;
    public static boolean isFullScreenAdShowing = false;
    private static final Map<Class<?>, Bundle> adNetworkExtraBundles = new HashMap<>();
    public static long appStartTime = 0;
    public static long appSessionNum = 0;

    public static ReporterListener getReporterListener() {
        return mReporterListener;
    }

    public static void setReporterListener(ReporterListener listener) {
        BaseApplication.mReporterListener = listener;
    }

    public static void initAnrWatchDog(Application application) {
        if (getReporterListener() != null) {
            getReporterListener().OnInitReporterSDKs(application);
        }
    }

    public static void releaseAnrWatchDog() {
        if (getReporterListener() != null) {
            getReporterListener().OnReleaseAnrWatchDog();
        }
    }

    public static void keepRunningAnrWatchDog(boolean isKeep) {
        if (getReporterListener() != null) {
            getReporterListener().OnKeepRunningAnrWatchDog(isKeep);
        }
    }

    /**
     * Returns the state the listener reports, or -1 when no listener is set.
     */
    public static int checkWatchDogState() {
        return getReporterListener() != null ? getReporterListener().OnInitState():-1;
    }

    /**
     * Only the first bundle registered for a class is stored; a later call with the same class
     * leaves the earlier bundle in place.
     */
    public static void addNetworkExtraBundle(Class<?> cls, Bundle bundle) {
        if(!adNetworkExtraBundles.containsKey(cls)){
            adNetworkExtraBundles.put(cls, bundle);
        }
    }

    /**
     * Returns the stored map itself, so callers see later additions, and changes they make affect
     * the stored bundles.
     */
    public static Map<Class<?>, Bundle> getAdNetworkExtraBundles(){
        return adNetworkExtraBundles;
    }

    public interface ArcaReporterListener
    {
        void OnArcaReporter(Throwable ex);
    }

    public interface ReporterListener
    {
        void OnInitReporterSDKs(Application application);
        void OnKeepRunningAnrWatchDog(boolean isKeep);
        void OnReleaseAnrWatchDog();
        int OnInitState();
    }

    /**
     * On the main thread the task runs at once and the caller waits for it; from any other thread
     * it is posted to mHandler and runs later.
     */
    public static void runOnUiThread(Runnable runnable){
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    @Override
    public void onCreate() {
        TLog.d(TAG, "onCreate");
        // Taken before super.onCreate, so the time also covers the base class setup.
        appStartTime = System.currentTimeMillis();
        super.onCreate();
        AppUtils.syncIsDebug(this);

        this.registerActivityLifecycleCallbacks(this);
        CustomActivityManager.getInstance().filterAllInAppActivities(this);

        MkAnrReporter.getInstance().initReporter();
        initAnrWatchDog(this);
        // Reads the stored count (0 when absent), adds one and writes it back with apply, which
        // saves asynchronously; for example, a stored 4 becomes appSessionNum 5.
        SharedPreferences sp = getSharedPreferences("Local", Context.MODE_PRIVATE);
        appSessionNum = sp.getLong("App_Session", 0);
        appSessionNum++;
        sp.edit().putLong("App_Session", appSessionNum).apply();
    }

    @Override
    protected void attachBaseContext(Context base) {
        TLog.d(TAG, "attachBaseContext");
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        TLog.d("TActivity", "onActivityCreated:" + activity);
        // Both creation and resume mark the activity as top, so a new activity counts as top
        // before it resumes.
        CustomActivityManager.getInstance().setTopActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        TLog.d("TActivity", "onActivityStarted:" + activity);
        // Incremented on each start and decremented in onActivityStopped, so the counter tracks
        // how many activities are currently started.
        CustomActivityManager.getInstance().addActivityCounter();

    }

    @Override
    public void onActivityResumed(Activity activity) {
        TLog.d("TActivity", "onActivityResumed:" + activity);
        CustomActivityManager.getInstance().setTopActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TLog.d("TActivity", "onActivityPaused:" + activity);
        CustomActivityManager.getInstance().setPausedActivity(activity);

    }

    @Override
    public void onActivityStopped(Activity activity) {
        TLog.d("TActivity", "onActivityStopped:" + activity);
        CustomActivityManager.getInstance().releaseActivityCounter();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Reads a boolean from the app's manifest meta-data; Bundle.getBoolean gives false for a
     * missing key, and when the package lookup throws, the method returns true.
     */
    private boolean getBooleanMeta(String metaKey) {
        String packageName = getPackageName();
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle data = applicationInfo.metaData;
            return data.getBoolean(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isEnableAdsSDK() {
        return getBooleanMeta("mk_ads_sdk_enabled");
    }

    public boolean isEnableAnalyticsSDK() {
        // Inverted, so a missing key, which reads as false, makes this return true.
        return !getBooleanMeta("firebase_analytics_collection_deactivated");
    }

    public boolean isEnableCrashlyticsSDK() {
        return getBooleanMeta("firebase_crashlytics_collection_enabled");
    }
}
