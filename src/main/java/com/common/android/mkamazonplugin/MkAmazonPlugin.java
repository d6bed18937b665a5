/*
 * A deprecated Amazon APS ad plugin on top of MkAdBasePlugin. Banner and full-screen requests both
 * go through checkSDKInit. That method passes the base class's after-initialization listener to
 * the MkAmazonSdkInitializer singleton. The SDK name "AMAZON-" matches the one the initializer
 * reports. Showing ads is not handled here: showInterstitialOrRewardAd returns false and getAdView
 * returns null.
 */
package com.common.android.mkamazonplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;

@Deprecated
public class MkAmazonPlugin extends MkAdBasePlugin
{
    private static final String TAG = "MkAmazonPlugin";
    /**
     * Needs the application context and an app id. With no context the request is dropped and the
     * listener is never called. An empty app id throws a RuntimeException.
     */
    private void checkSDKInit(SDKInitializeListener sdkInitializeListener)
    {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if(context != null)
        {
            String appid = getAppId();
            if(TextUtils.isEmpty(appid))throw new RuntimeException("Amazon-Aps SDK needs app id and app key to initialize");
            MkAmazonSdkInitializer.getInstance().init(context, appid, sdkInitializeListener);
        }
    }

    @Override
    public String getSDKName()
    {
        return "AMAZON-";
    }

    @Override
    public void requestBannerAd()
    {
        // The listener built by the base class goes to the initializer, which calls it at once if
        // the SDK is already initialized.
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner()
    {
        BaseApplication.runOnUiThread(() ->
        {
        });
    }

    @Override
    public void requestFullScreenAd()
    {
        // Full-screen requests take the same initialization path as banners, but with the base
        // class's full-screen listener.
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadInterstitialOrReward()
    {
        BaseApplication.runOnUiThread(() ->
        {
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd()
    {
        return false;
    }

    /**
     * Compares by identity, so it is true only for the exact instance the activity manager holds
     * as the main activity.
     */
    private boolean isMainActivity(Activity activity)
    {
        return (activity == CustomActivityManager.getInstance().getMainActivity());
    }
    @Override
    public View getAdView()
    {
        return null;
    }

    @Override
    public void onDestroy()
    {

    }
}
