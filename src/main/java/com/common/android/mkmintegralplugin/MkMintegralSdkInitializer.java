/*
 * Runs Mintegral SDK initialization once per process and shares its progress with every caller
 * through the base class's listener cache and status map. init checks the ids and answers at once
 * when the SDK is already initialized or initializing. Otherwise it waits two seconds on a pool
 * thread, then calls MBridgeSDKManager on the UI thread. The static sdkInited flag prevents a
 * second start and is cleared on every failure path, so a later init can try again.
 */
package com.common.android.mkmintegralplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.MkSDKConst;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

public class MkMintegralSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkMintegralSdkInitializer";
    private static MkMintegralSdkInitializer instance;
    /**
     * Static, so it survives destory() and a new instance still sees an initialization that has
     * already started.
     */
    protected static boolean sdkInited = false;

    boolean bPreCreated = false;

    public static MkMintegralSdkInitializer getInstance() {
        if(instance == null) {
            synchronized(MkMintegralSdkInitializer.class) {
                if(instance == null) {
                    instance = new MkMintegralSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the singleton; the next getInstance builds a new one, while static state such as
     * sdkInited is kept.
     */
    public static void destory(){
        instance = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // With the flag set, init only caches its listener and returns, unless the status map
        // already reports initialized or initializing.
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // Success is reported only when a main activity exists and MBridgeSDKManager reports
        // success. Otherwise the flag is cleared so init can start its own attempt.
        if(activity != null && MBridgeSDKManager.getInstance().getCurrentState() == MBridgeSDKManager.MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS) {
            getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            sdkInited = false;
        }
    }

    @Override
    public void onPreCreated() {
        if(bPreCreated){
            return;
        }
        bPreCreated = true;
    }

    public void init(final Context context, final String appId, final String appKey, SDKInitializeListener listener) {
        if(TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(appId)){
            throw new RuntimeException(new Throwable("Mintegral sdk initialized failed, app id and app key are both necessary!!"));
        }
        if(isSdkInitialized(getSDKName())){
            if(listener != null){
                listener.onSDKInitSuccess();
            }
            return;
        }
        // Listeners are cached before the initializing and sdkInited checks, so callers that
        // arrive during initialization are kept rather than dropped.
        cacheSDKInitializeListeners(listener);
        if(isSdkInitializing(getSDKName())){
            if(listener != null){
                listener.onSDKInitializing();
            }
            return;
        }
        if(sdkInited) {
            return;
        }
        sdkInited = true;
        initializationStatus.put(getSDKName(), MkSDKConst.INITIALIZING);
        BaseInternalManager.getInstance().getThreadPool().execute(()->{
            try{
                Thread.sleep(2000);
                BaseApplication.runOnUiThread(()->{
                    MBridgeSDKManager.getInstance().initialize(context, appKey, appId, AppUtils.isDebug(), null, new MBridgeSDKManager.MBridgeSDKInitializeListener() {
                        @Override
                        public void onInitializeSuccess(String appKey, String appId) {
                            doSDKInitializeSuccess(getSDKName());
                        }

                        @Override
                        public void onInitializeFailure(String errorMsg) {
                            sdkInited = false;
                            doSDKInitializeFail(getSDKName(), errorMsg);
                        }
                    });
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
                sdkInited = false;
                doSDKInitializeFail(getSDKName(), e.getMessage());
            }
        });
    }

    @Override
    public String getSDKName() {
        return "MINTEGRAL-";
    }
}
