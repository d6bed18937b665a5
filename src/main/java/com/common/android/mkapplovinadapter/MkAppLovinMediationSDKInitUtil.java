/*
 * Links the mediation monitor to the AppLovin SDK and to the MkApplovinAdSdkInitializer singleton.
 * checkMediationSDKInitializerStatus marks the status INITIALIZED if the SDK already reports
 * itself initialized. initSDK starts initialization with the main activity and marks INITIALIZED
 * on success, logging how long it took. The waiting hooks are passed straight to the initializer
 * singleton.
 */
package com.common.android.mkapplovinadapter;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.common.android.base.MkSDKConst;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

public class MkAppLovinMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {

    @Override
    public void checkMediationSDKInitializerStatus() {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        // Without a main activity the AppLovin instance can't be obtained, so the status is left
        // as it was.
        if(mainActivity != null) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(mainActivity);
            // This check only moves the status to INITIALIZED; a SDK that is not yet initialized
            // leaves it unchanged.
            if (sdk.isInitialized()) {
                setSDKInitializerStatus(MkSDKConst.INITIALIZED);
            }
        }
    }

    @Override
    public void waitingAdMediationSDKInit() {
        MkApplovinAdSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        MkApplovinAdSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
    }

    @Override
    public void initSDK() {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        // With no main activity, initialization is not attempted and no listener is registered.
        if(mainActivity == null) return;
        // The anonymous listener captures the start time, which is effectively final. If init
        // starts at 1000 ms and succeeds at 1350 ms, the log reads "350 ms".
        long time = System.currentTimeMillis();
        MkApplovinAdSdkInitializer.getInstance().init(mainActivity, new SDKInitializeListener()
        {
            @Override
            public void onSDKInitSuccess()
            {
                TLog.i("MkAppLovinMediationSDKInitUtil", "Max SDK direct-init successfully");
                setSDKInitializerStatus(MkSDKConst.INITIALIZED);
                TLog.e("MkAppLovinMediationSDKInitUtil", "onInitializationComplete:" + (System.currentTimeMillis() - time) + " ms");
            }

            // Errors and in-progress reports are ignored here, so the status stays unchanged on
            // failure.
            @Override
            public void onSDKInitError(String error)
            {

            }

            @Override
            public void onSDKInitializing()
            {

            }
        });
    }

    @Override
    public void initAdNetworkExtraBundle() {

    }
}
