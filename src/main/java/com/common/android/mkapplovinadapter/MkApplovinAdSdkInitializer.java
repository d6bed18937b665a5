/*
 * Runs the single shared AppLovin MAX SDK initialization for the ad plugins. init answers at once
 * when the base class already records success or progress. Otherwise it caches the listener and
 * starts the SDK only while the static sdkInited flag is clear. The startWaiting/endWaiting pair
 * lets mediation hold off the start and later resume or complete it.
 */
package com.common.android.mkapplovinadapter;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.MkMediationProvider;
import com.common.android.base.MkSDKConst;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

public class MkApplovinAdSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkApplovinAdSdkInitializer";
    private static volatile MkApplovinAdSdkInitializer instance;
    /**
     * Set once an init has been started or held off; only endWaitingAdMediationSDKInit clears it,
     * and only when no activity is available.
     */
    protected static boolean sdkInited = false;

    public static MkApplovinAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkApplovinAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkApplovinAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    // the MAX SDK key is read by MAX from the manifest, so no app id is needed here
    public void init(Activity activity, SDKInitializeListener listener) {
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        }
        // Cached before the in-progress check, so a caller arriving mid-init is also kept with the
        // other cached listeners.
        cacheSDKInitializeListeners(listener);
        if (isSdkInitializing(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitializing();
            }
            return;
        }
        if (!sdkInited) {
            startInit(activity);
        }
    }

    private void startInit(Activity activity) {
        sdkInited = true;
        // Marked INITIALIZING before posting to the UI thread, so calls in the gap take the
        // in-progress branch instead of starting again.
        initializationStatus.put(getSDKName(), MkSDKConst.INITIALIZING);
        BaseApplication.runOnUiThread(() -> {
            AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            sdk.setMediationProvider(MkMediationProvider.MAX);
            sdk.initializeSdk(configuration -> {
                TLog.d(TAG, "MAX SDK initialized");
                doSDKInitializeSuccess(getSDKName());
            });
        });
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
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            // Clearing the flag lets the next init call start the SDK.
            sdkInited = false;
        } else if (AppLovinSdk.getInstance(activity).isInitialized()) {
            // MAX was already initialized elsewhere, so success is recorded without a second
            // initializeSdk.
            doSDKInitializeSuccess(getSDKName());
        } else {
            startInit(activity);
        }
    }

    @Override
    public String getSDKName() {
        return "APPLOVIN-";
    }
}
