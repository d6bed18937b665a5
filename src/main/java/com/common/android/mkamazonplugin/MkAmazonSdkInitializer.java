/*
 * A deprecated singleton that tracks Amazon APS SDK initialization under the name "AMAZON-". The
 * init method does one of four things. It rejects an empty app id, or answers at once when the SDK
 * is initialized. Otherwise it caches the listener and either reports that initialization is in
 * progress or starts it. Starting sets the static sdkInited flag, marks the status INITIALIZING
 * and runs a pool task that waits two seconds before posting to the UI thread.
 * startWaitingAdMediationSDKInit also sets sdkInited, so after it runs, init no longer starts that
 * task.
 */
package com.common.android.mkamazonplugin;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.MkSDKConst;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;

@Deprecated
public class MkAmazonSdkInitializer extends MkAdSdkInitializer
{
    private static final String TAG = "MkAmazonSdkInitializer";
    /**
     * This flag is static, so it outlives the instance; destory does not reset it, and the start
     * step runs at most once per process.
     */
    protected static boolean sdkInited = false;
    private static MkAmazonSdkInitializer instance = null;
    public static MkAmazonSdkInitializer getInstance()
    {
        // Double-checked locking: the second null test inside the lock stops two threads from each
        // creating an instance.
        if(instance == null)
        {
            synchronized(MkAmazonSdkInitializer.class)
            {
                if(instance == null)
                {
                    instance = new MkAmazonSdkInitializer();
                }
            }
        }
        return instance;
    }
    /**
     * Drops the singleton, so the next getInstance builds a new one with bPreCreated false again.
     */
    public static void destory()
    {
        instance = null;
    }
    public void init(Context context, String appid, SDKInitializeListener sdkInitializeListener)
    {
        if(TextUtils.isEmpty(appid))
        {
            throw new RuntimeException(new Throwable("Amazon-Aps sdk initialized failed, app id is necessary!!"));
        }
        final String sdkName = getSDKName();
        // When the SDK is already initialized, the listener gets success at once and is not
        // cached.
        if(isSdkInitialized(sdkName))
        {
            if(sdkInitializeListener != null)
            {
                sdkInitializeListener.onSDKInitSuccess();
            }
            return;
        }
        // The listener is cached before the in-progress check, so a caller that arrives during
        // initialization is stored as well as told onSDKInitializing.
        cacheSDKInitializeListeners(sdkInitializeListener);
        if(isSdkInitializing(sdkName))
        {
            if(sdkInitializeListener != null)
            {
                sdkInitializeListener.onSDKInitializing();
            }
            return;
        }
        if (!sdkInited) {
            sdkInited = true;
            // Marks the state INITIALIZING before the task is queued, so later calls take the
            // in-progress branch.
            initializationStatus.put(sdkName, MkSDKConst.INITIALIZING);
            BaseInternalManager.getInstance().getThreadPool().execute(() ->
            {
                try {
                    // Sleeps 2000 ms on a pool thread, not the UI thread.
                    Thread.sleep(2000);
                    BaseApplication.runOnUiThread(() ->
                    {
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Only an interrupted sleep reaches this branch, and it marks initialization
                    // as failed with the exception message.
                    doSDKInitializeFail(sdkName, e.getMessage());
                }
            });
        }
    }
    @Override
    public String getSDKName()
    {
        return "AMAZON-";
    }

    @Override
    public void startWaitingAdMediationSDKInit()
    {
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit()
    {

    }

    /**
     * Per-instance guard, so onPreCreated sets it once per singleton instance.
     */
    boolean bPreCreated = false;
    @Override
    public void onPreCreated()
    {
        if(bPreCreated)return;
        bPreCreated = true;
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }
}
