/*
 * Singleton that loads mediation initializer classes named in manifest meta-data and polls them
 * until all of them report initialized or about 20 seconds pass. setup builds the map and starts a
 * task that repeats every 500 ms on the shared scheduled pool. Each tick first tries to stop the
 * timer if every initializer is done. On timeout it then forces the rest to stop waiting;
 * otherwise it asks each initializer to refresh its status. The map, the timer future and the tick
 * counter are shared between setup and the pool thread.
 */
package com.common.android.base.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkSDKConst;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MkMediationSDKsMonitor {
    private final static String TAG = "MkMediationSDKsMonitor";
    private static MkMediationSDKsMonitor instance;
    private Map<String, MkBaseMediationSDKInitUtil> mMediationSDKInitializerMap = new ConcurrentHashMap<>();
    private ScheduledFuture<?> mScheduledFuture = null;
    /**
     * Measured in ticks of 500, so the 40th tick, about 19.5 s after the first, reaches the limit.
     */
    private static final long TIME_OUT = 20 * 1000;
    /**
     * Counted time: 500 is added per tick, and it is reset only when a new timer starts.
     */
    private long mTimerCounter = 0;


    private MkMediationSDKsMonitor() {
    }

    public static MkMediationSDKsMonitor getInstance() {
        if (null == instance) {
            synchronized (MkMediationSDKsMonitor.class) {
                if (null == instance) {
                    instance = new MkMediationSDKsMonitor();
                }
            }
        }

        return instance;
    }

    /**
     * Finds each name's class under the meta-data key name + "InitializerClassName" and calls
     * initSDK on a new instance; unlike setup, nothing is stored or monitored, and names with no
     * entry or classes that fail to load are skipped.
     */
    public void initSpecifiedAdsSDK(String... adMediations) {
        if (adMediations != null) {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            if (context == null) {
                return;
            }

            for (String adMediation : adMediations) {
                String className = AppUtils.getMetaData(context, adMediation + "InitializerClassName");
                if (!TextUtils.isEmpty(className)) {
                    MkBaseMediationSDKInitUtil initUtil = null;
                    try {
                        initUtil = (MkBaseMediationSDKInitUtil) Class.forName(className).newInstance();
                        initUtil.setKey(adMediation);
                        initUtil.initSDK();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Replaces the monitored set: for each name whose class resolves, it creates the instance,
     * sets its key, prepares ad network bundles and marks it initializing; the timer starts only
     * if at least one entry was stored.
     */
    public void setup(List<String> adMediationInitList) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        mMediationSDKInitializerMap.clear();

        for (String adMediation : adMediationInitList) {
            String className = AppUtils.getMetaData(context, adMediation + "InitializerClassName");
            if (!TextUtils.isEmpty(className)) {
                MkBaseMediationSDKInitUtil initUtil = null;
                try {
                    initUtil = (MkBaseMediationSDKInitUtil) Class.forName(className).newInstance();
                    initUtil.setKey(adMediation);
                    initUtil.initAdNetworkExtraBundle();
                    // Marked initializing up front, so the first tick treats the entry as in
                    // progress and calls waitingAdMediationSDKInit.
                    initUtil.setSDKInitializerStatus(MkSDKConst.INITIALIZING);
                    mMediationSDKInitializerMap.put(adMediation, initUtil);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mMediationSDKInitializerMap.size() > 0) {
            startMonitorTimer();
        }
    }

    private void startMonitorTimer() {
        // A running timer is kept, so calling setup again reuses it and its counter keeps
        // counting.
        if (mScheduledFuture == null) {
            mTimerCounter = 0;
            mScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    TLog.d(TAG, "Monitor timer is running....");
                    // Checked before the counter moves on, so a tick that finds everything
                    // initialized cancels the timer but still runs the status check below.
                    tryEndMonitorTimer();
                    mTimerCounter += 500;

                    if (isTimeout()) {
                        TLog.d(TAG, "TIME OUT....");
                        endMonitorTimer();
                        forceEndMediationSDKsInitialize();
                    } else {
                        checkMediationSDKsInitializeStatus();
                    }

                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * For each entry, lets it refresh its status, calls waitingAdMediationSDKInit on every tick
     * while it is still initializing, and calls endWaitingAdMediationSDKInit only once after it is
     * initialized, guarded by the finished-waiting flag.
     */
    private void checkMediationSDKsInitializeStatus() {
        for (String s : mMediationSDKInitializerMap.keySet()) {
            MkBaseMediationSDKInitUtil initUtil = mMediationSDKInitializerMap.get(s);
            if (initUtil != null) {
                initUtil.checkMediationSDKInitializerStatus();
                TLog.d(TAG, initUtil.getKey() + ": check MediationSDKsInitializeStatus: " + initUtil.getInitializeStatus());

                if (initUtil.getInitializeStatus() == MkSDKConst.INITIALIZING) {
                    initUtil.waitingAdMediationSDKInit();
                }

                if (initUtil.getInitializeStatus() == MkSDKConst.INITIALIZED) {
                    if (!initUtil.hasFinishedWaiting()) {
                        initUtil.endWaitingAdMediationSDKInit();
                        initUtil.finishWaiting();
                    }
                }
            }
        }
    }

    /**
     * On timeout, ends waiting for each entry that is not yet initialized, without setting its
     * finished-waiting flag or changing its status.
     */
    private void forceEndMediationSDKsInitialize() {
        for (String s : mMediationSDKInitializerMap.keySet()) {
            MkBaseMediationSDKInitUtil initUtil = mMediationSDKInitializerMap.get(s);
            if (initUtil != null) {
                if (initUtil.getInitializeStatus() != MkSDKConst.INITIALIZED) {
                    initUtil.endWaitingAdMediationSDKInit();
                    TLog.d(TAG, "Force to end forceEndMediationSDKsInitialize: " + initUtil.getKey());
                }
            }
        }
    }

    private boolean isAllMediationSDKInitialized() {
        int totalCount = 0;
        for (String s : mMediationSDKInitializerMap.keySet()) {
            MkBaseMediationSDKInitUtil initUtil = mMediationSDKInitializerMap.get(s);
            if (initUtil != null) {
                if (initUtil.getInitializeStatus() == MkSDKConst.INITIALIZED) {
                    totalCount++;
                }
            }
        }

        // Needs at least one initialized entry, so an empty map counts as not done; with three
        // entries and two initialized, this returns false.
        return totalCount > 0 && totalCount == mMediationSDKInitializerMap.size();
    }

    private void tryEndMonitorTimer() {
        boolean isAllMediationSDKInitialized = isAllMediationSDKInitialized();
        TLog.d(TAG, "Try to end Monitor Timer:  All Mediation SDK Initialized ? " + isAllMediationSDKInitialized);
        if (isAllMediationSDKInitialized) {
            endMonitorTimer();
        }
    }

    private void endMonitorTimer() {
        if (mScheduledFuture != null) {
            TLog.d(TAG, "End Monitor Timer!");
            // cancel(false) lets a tick that is already running finish; clearing the field lets
            // startMonitorTimer schedule a new task later.
            mScheduledFuture.cancel(false);
            mScheduledFuture = null;
        }
    }

    private boolean isTimeout() {
        return mTimerCounter >= TIME_OUT;
    }

}
