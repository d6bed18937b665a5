/*
 * Coordinates one-time initialization of the Fyber Marketplace SDK through a lazily created
 * singleton. init answers at once if the SDK is already initialized and parks callers while a run
 * is in progress; otherwise it starts a single delayed run that reports success or failure by SDK
 * name through the base class. The static sdkInited flag blocks a second run and is reset on each
 * failure so that a later init can retry. startWaitingAdMediationSDKInit sets the flag so init
 * starts no run of its own, and endWaitingAdMediationSDKInit reports whatever state the SDK has
 * reached.
 */
package com.common.android.mkfyberplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.MkSDKConst;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

public class MkFyberSdkInitializer extends MkAdSdkInitializer {

    private static final String TAG = "MkFyberSdkInitializer";
    private static MkFyberSdkInitializer instance;
    /**
     * Static, so it outlives destory() and keeps a new instance from starting a second run.
     */
    protected static boolean sdkInited;

    boolean bPreCreated = false;

    /**
     * Double-checked creation under the class lock gives concurrent first callers one shared
     * instance.
     */
    public static MkFyberSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkFyberSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkFyberSdkInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        instance = null;
    }

    public void init(Context context, String appId, SDKInitializeListener sdkInitializeListener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException(new Throwable("Fyber sdk initialized failed, app id is necessary!!"));
        }

        if (isSdkInitialized(getSDKName())) {
            if (sdkInitializeListener != null) {
                sdkInitializeListener.onSDKInitSuccess();
            }
            return;
        }
        // The listener is cached before the in-progress check, so callers that arrive mid-run are
        // kept rather than dropped.
        cacheSDKInitializeListeners(sdkInitializeListener);
        if (isSdkInitializing(getSDKName())) {
            if (sdkInitializeListener != null) {
                sdkInitializeListener.onSDKInitializing();
            }
            return;
        }
        // If sdkInited is already true here, the call returns with the listener only cached.
        if (!sdkInited) {
            sdkInited = true;
            initializationStatus.put(getSDKName(), MkSDKConst.INITIALIZING);
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                try {
                    // The SDK call is delayed by 2000 ms on a pool thread and then posted to the
                    // UI thread, so init returns immediately.
                    Thread.sleep(2000);
                    BaseApplication.runOnUiThread(() -> {
                        InneractiveAdManager.initialize(context, appId, sdkStatus -> {
                            if (sdkStatus == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                                doSDKInitializeSuccess(getSDKName());
                            } else {
                                // Resetting the flag lets a later init start a fresh run.
                                sdkInited = false;
                                doSDKInitializeFail(getSDKName(), "SDK InitStatus exception");
                            }
                        });

                        if (AppUtils.isDebug()) {
                            InneractiveAdManager.setLogLevel(Log.VERBOSE);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    sdkInited = false;
                    doSDKInitializeFail(getSDKName(), e.getMessage());
                }
            });

        }
    }


    /**
     * 开始等待中介SDK初始化完成
     */
    @Override
    public void startWaitingAdMediationSDKInit() {
        // Setting the flag stops init from starting its own run while the wait is in effect.
        sdkInited = true;
        onPreCreated();
    }

    /**
     * 结束等待中介SDK初始化完成
     */
    @Override
    public void endWaitingAdMediationSDKInit() {
        CustomActivityManager.getInstance().getMainActivity();
        // Success or failure depends only on whether the SDK reports itself initialized at this
        // moment.
        if (InneractiveAdManager.wasInitialized()) {
            getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            sdkInited = false;
            doSDKInitializeFail(getSDKName(), "Fyber is not initialized");
        }
    }

    @Override
    public void onPreCreated() {
        // Guarded so the body runs only once per instance.
        if (bPreCreated) {
            return;
        }
        bPreCreated = true;

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public String getSDKName() {
        return "FYBER-";
    }
}
