/*
 * Base class for ad-mediation SDK initializers that tracks each SDK's initialization state in one
 * static map keyed by SDK name, shared by every subclass, and queues listeners waiting for that
 * SDK to finish. A subclass reports progress through doSDKInitializeStart, then
 * doSDKInitializeSuccess or doSDKInitializeFail. Success notifies the queued listeners once and
 * empties the queue. Failure notifies them, keeps them and resets the state so initialization can
 * be retried. The constructor registers the instance for activity lifecycle callbacks, and
 * main-activity pre-create, resume and pause events are forwarded to mkAdMediationSDKListener,
 * which the constructor sets to the instance itself.
 */
package com.common.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class has the role of a template to be used as the base class for every AdMediation SDK Initializer
 * It tracks the initialization status per SDK name and forwards the main activity's
 * pre-create, resume and pause events to the mediation SDK listener
 */
public abstract class MkAdSdkInitializer implements MkAdMediationSDKListener, Application.ActivityLifecycleCallbacks {

    protected CopyOnWriteArraySet<SDKInitializeListener> mSDKInitializeListeners = new CopyOnWriteArraySet<>();

    /**
     * Static, so every initializer instance reads and writes the same map, holding one entry per
     * SDK name with an MkSDKConst value.
     */
    protected static final HashMap<String, Integer> initializationStatus = new HashMap<>();
    protected MkAdMediationSDKListener mkAdMediationSDKListener;
    public void initialize() {}

    public static boolean isSdkInitialized(String sdkName) {
        // While the map is empty the size check returns false before any lookup is made.
        return initializationStatus.size() > 0 && initializationStatus.get(sdkName) == MkSDKConst.INITIALIZED;
    }

    public static boolean isSdkInitializing(String sdkName) {
        return initializationStatus.size() > 0 && initializationStatus.get(sdkName) == MkSDKConst.INITIALIZING;
    }

    public MkAdSdkInitializer() {
        // getSDKName runs here, before the subclass constructor body, so its result must not
        // depend on subclass instance fields; creating another instance for the same name resets
        // that name to UNINITIALIZED.
        initializationStatus.put(getSDKName(), MkSDKConst.UNINITIALIZED);
        mkAdMediationSDKListener = this;
        // If the application is not yet known, no callbacks are registered and this instance never
        // receives main-activity events.
        if (CustomActivityManager.getInstance().getApplication() != null) {
            CustomActivityManager.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public abstract String getSDKName();

    /**
     * Skips the add when an equal listener is already queued, so one listener is notified once per
     * outcome.
     */
    protected void cacheSDKInitializeListeners(SDKInitializeListener listener) {
        Iterator<SDKInitializeListener> iterS = mSDKInitializeListeners.iterator();
        while(iterS.hasNext()) {
            SDKInitializeListener l = iterS.next();
            if(l == null) {
                iterS.remove();
            } else if (l.equals(listener)) {
                return;
            }
        }
        mSDKInitializeListeners.add(listener);
        TLog.d("doSDKCacheInitializeListeners", "size = "+ mSDKInitializeListeners.size());
    }

    protected void doSDKInitializeStart(String sdkName) {
        // Never moves an already initialized SDK back to INITIALIZING.
        if (!isSdkInitialized(sdkName)) {
            initializationStatus.put(sdkName, MkSDKConst.INITIALIZING);
        }
    }

    protected void doSDKInitializeSuccess(String sdkName) {
        if (!isSdkInitialized(sdkName)) {
            initializationStatus.put(sdkName, MkSDKConst.INITIALIZED);
        }
        // Each queued listener gets onSDKInitSuccess, and clearing afterwards means a later
        // success will not call them again.
        for (SDKInitializeListener l : mSDKInitializeListeners) {
            l.onSDKInitSuccess();
        }
        mSDKInitializeListeners.clear();
    }

    protected void doSDKInitializeFail(String sdkName, String errMsg) {
        // Listeners stay queued after a failure, so the same listener is notified again on the
        // next success or failure.
        for (SDKInitializeListener l : mSDKInitializeListeners) {
            l.onSDKInitError(errMsg);
        }
        initializationStatus.put(sdkName, MkSDKConst.UNINITIALIZED);
    }

    protected boolean checkMainActivity(Activity activity) {
        return CustomActivityManager.getInstance().isMainActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    /**
     * The platform calls this callback only on API level 29 and above, so onPreCreated is not
     * forwarded on older devices.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        if (checkMainActivity(activity)) {
            mkAdMediationSDKListener.onPreCreated();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        if (checkMainActivity(activity)) {
            mkAdMediationSDKListener.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (checkMainActivity(activity)) {
            mkAdMediationSDKListener.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /**
     * Abstract hooks each subclass defines for starting and ending its wait for the mediation SDK
     * to initialize.
     */
    public abstract void startWaitingAdMediationSDKInit();
    public abstract void endWaitingAdMediationSDKInit();
}
