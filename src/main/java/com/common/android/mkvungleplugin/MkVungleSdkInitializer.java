/*
 * Starts the Vungle SDK through one shared instance and passes the outcome to the listeners
 * registered with the base class. init answers at once when the status already says initialized.
 * Otherwise it registers the listener and reports that init is running if it is. If neither holds,
 * it marks the SDK as initializing, waits two seconds on a pool thread and calls Vungle.init on
 * the UI thread. A failure clears sdkInited so a later init call can try again.
 * startWaitingAdMediationSDKInit sets sdkInited so init starts nothing, and
 * endWaitingAdMediationSDKInit then either reports success or clears the flag.
 */
package com.common.android.mkvungleplugin;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.MkSDKConst;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class MkVungleSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkVungleSdkInitializer";
    private static MkVungleSdkInitializer instance;
    /**
     * Static guard against a second Vungle.init; it turns true when init is scheduled, not when it
     * finishes.
     */
    protected static boolean sdkInited = false;
    /**
     * Makes onPreCreated run its body only once per instance.
     */
    boolean bPreCreated = false;

    /**
     * Lazily creates the shared instance, taking the lock only while none exists.
     */
    public static MkVungleSdkInitializer getInstance(){
        if(instance == null){
            synchronized (MkVungleSdkInitializer.class){
                if (instance == null){
                    instance = new MkVungleSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Only the instance is dropped; the static sdkInited flag keeps its value.
     */
    public static void destory(){
        instance = null;
    }

    public void init(Context context, String appId, SDKInitializeListener sdkInitializeListener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException(new Throwable("Vungle sdk initialized failed, app id is necessary!!"));
        }
        // A caller arriving after success is answered directly and is not cached.
        if (isSdkInitialized(getSDKName())) {
            if(sdkInitializeListener!=null){
                sdkInitializeListener.onSDKInitSuccess();
            }
            return;
        }
        // 注册事件
        cacheSDKInitializeListeners(sdkInitializeListener);
        // The listener is cached before this check, so it is kept even when the call returns here.
        if(isSdkInitializing(getSDKName())){
            if(sdkInitializeListener!=null){
                sdkInitializeListener.onSDKInitializing();
            }
            return;
        }
        // If sdkInited is true but the status is not INITIALIZING, for example after
        // startWaitingAdMediationSDKInit, the listener stays cached and nothing starts.
        if(!sdkInited){
            sdkInited = true;
            // The status is set before the delayed task runs, so callers in the meantime take the
            // initializing branch.
            initializationStatus.put(getSDKName(), MkSDKConst.INITIALIZING);
            // 延迟2秒后在UI线程初始化SDK
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                try {
                    Thread.sleep(2000L);
                    BaseApplication.runOnUiThread(() -> Vungle.init(appId, context, new InitCallback() {
                        @Override
                        public void onSuccess() {
                            doSDKInitializeSuccess(getSDKName());
                        }

                        @Override
                        public void onError(VungleException throwable) {
                            // Clearing the flag lets the next init call start Vungle again.
                            sdkInited = false;
                            doSDKInitializeFail(getSDKName(), throwable.getMessage());
                        }

                        @Override
                        public void onAutoCacheAdAvailable(String placementId) {

                        }
                    }));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted delay is reported as a failed init and allows a retry.
                    sdkInited = false;
                    doSDKInitializeFail(getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Blocks init from launching Vungle.init while mediation is starting the SDK.
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        CustomActivityManager.getInstance().getMainActivity();
        // Success is broadcast only if Vungle reports itself initialized; otherwise the flag is
        // cleared so the next init call starts it.
        if(Vungle.isInitialized()){
            getInstance().doSDKInitializeSuccess(getSDKName());
        }else{
            sdkInited = false;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onPreCreated() {
        if(bPreCreated){
            return;
        }
        bPreCreated = true;
    }

    @Override
    public String getSDKName() {
        return "VUNGLE-";
    }
}
