/*
 * Initializes the Audience Network SDK once per process and reports the outcome to listeners
 * through the MkAdSdkInitializer base. init answers at once if the base already records the SDK as
 * initialized or initializing. Otherwise it caches the listener and, guarded by the static
 * sdkInited flag, starts one background job that waits and then initializes on the UI thread. The
 * mediation hooks share that flag. startWaiting sets it so init does not start its own job.
 * endWaiting either reports success if the SDK is already up or clears the flag so a later init
 * can start one.
 */
package com.common.android.mkfanadapter;

import android.app.Activity;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.MkSDKConst;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

public class MkFanAdSdkInitializer extends MkAdSdkInitializer {
    /**
     * Created lazily by getInstance with double-checked locking; destory clears it, so the next
     * getInstance builds a new object.
     */
    private static MkFanAdSdkInitializer instance;

    private static final String TAG = "MkFanAdSdkInitializer";

    /**
     * Static, so it survives destory; while it is true, init starts no initialization job.
     */
    protected static boolean sdkInited = false;

    public static MkFanAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkFanAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkFanAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        instance = null;
    }

    public MkFanAdSdkInitializer() {
    }

    public void init(Activity activity, SDKInitializeListener listener) {
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        }

        // The listener is cached before the initializing check, so callers arriving during
        // initialization are kept in the base's cache as well as being told onSDKInitializing.
        cacheSDKInitializeListeners(listener);

        if (isSdkInitializing(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitializing();
            }
            return;
        }

        if (!sdkInited) {
            sdkInited = true;
            // The status is marked initializing before the job is queued, so a second init during
            // the two-second delay takes the onSDKInitializing branch.
            initializationStatus.put(getSDKName(), MkSDKConst.INITIALIZING);
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {

                try {
                    // 新开线程 增加sdk初始化时间
                    Thread.sleep(2000);
                    // The SDK calls run on the UI thread; only the wait runs on the pool thread.
                    BaseApplication.runOnUiThread(() -> {
                        // If the SDK already reports itself initialized, success is reported
                        // directly without calling initialize again.
                        if (!AudienceNetworkAds.isInitialized(activity)) {
                            if (com.facebook.ads.BuildConfig.DEBUG) AdSettings.turnOnSDKDebugger(activity);
                            AudienceNetworkAds.buildInitSettings(activity).withInitListener(result -> {
                                // The init result is not inspected; any completion of initialize
                                // is reported as success.
                                MkFanAdSdkInitializer.getInstance().doSDKInitializeSuccess(getSDKName());
                            }).initialize();
                        } else {
                            MkFanAdSdkInitializer.getInstance().doSDKInitializeSuccess(getSDKName());
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Only an interrupted sleep produces a failure report, and sdkInited stays
                    // true afterwards.
                    MkFanAdSdkInitializer.getInstance().doSDKInitializeFail(getSDKName(), e.getMessage());
                }
            });
        }

    }

    @Override
    public void onPreCreated() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Setting the flag keeps init from starting its own job while the wait is in progress.
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && AudienceNetworkAds.isInitialized(activity)) {
            MkFanAdSdkInitializer.getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            // Clearing the flag lets the next init call start its own delayed initialization.
            sdkInited = false;
        }
    }

    @Override
    public String getSDKName() {
        // This name keys the base's initializationStatus entries and goes with every success or
        // failure report.
        return "FAN-";
    }
}
