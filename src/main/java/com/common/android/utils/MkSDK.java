/*
 * Starts the SDK from the host's main activity in one init call. The call stores the application
 * and the main activity in CustomActivityManager, prepares the app directories and touches the
 * billing client instance. It then calls setInited(true) on the interstitial, house interstitial,
 * rewarded and banner managers, and a Cocos2d-x host gets the Jni flavour of each. Next it
 * switches on ad events when the remote config held by AdsManager asks for them, starts Amazon APS
 * through AmzApsUtil when supported, and gives the mediation monitor the networks named in the
 * manifest. The single instance is created lazily under a lock.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.common.android.ads.AdsManager;
import com.common.android.ads.BannerAds;
import com.common.android.ads.HouseInterstitialAds;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.HouseInterstitialAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.monitor.MkMediationSDKsMonitor;
import com.common.android.beans.AliYunRemoteConfig;
import com.common.android.iap.billing.BillingClientLifecycle;
import com.common.android.utils.amz.AmzApsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 入口: 宿主主 Activity 的 onCreate 中调用 MkSDK.getInstance().init(this)
 */
public class MkSDK {

    private static final String TAG = "MkSDK";

    private static MkSDK instance;

    public static synchronized MkSDK getInstance() {
        if (instance == null) {
            instance = new MkSDK();
        }
        return instance;
    }

    /**
     * Returns the application that init stored in CustomActivityManager.
     */
    public Application getApplication() {
        return CustomActivityManager.getInstance().getApplication();
    }

    public void init(Activity mainActivity) {
        TLog.d(TAG, "init: " + mainActivity);
        CustomActivityManager activityManager = CustomActivityManager.getInstance();
        activityManager.setApplication(mainActivity.getApplication());
        activityManager.setMainActivity(mainActivity);
        BaseInternalManager.initAppDirs(mainActivity.getApplicationContext(), null);
        BillingClientLifecycle.getInstance(mainActivity.getApplication());
        // 全屏广告可以预载了 (Cocos 宿主用 Jni 单例, 以收到 native 回调); 配置打开时启用广告打点
        boolean jni = AppPlateform.isCocos2dx();
        (jni ? InterstitialAdsJni.getInstance() : InterstitialAds.getInstance()).setInited(true);
        (jni ? HouseInterstitialAdsJni.getInstance() : HouseInterstitialAds.getInstance()).setInited(true);
        (jni ? RewardedAdsJni.getInstance() : RewardedAds.getInstance()).setInited(true);
        (jni ? BannerAdsJni.getInstance() : BannerAds.getInstance()).setInited(true);
        AliYunRemoteConfig config = AdsManager.getInstance().getAliYunRemoteConfig();
        // Either switch enables events: the top-level enableAdsEvent must equal exactly "1", or
        // the nested remote config's flag must be true; a null config leaves events off.
        if (config != null && ("1".equals(config.enableAdsEvent) || (config.remoteConfig != null && config.remoteConfig.isEnableAsEvent()))) {
            AdsMsg.enableAdsEvent();
        }
        // Amazon APS, when APP_IDS names its app id
        if (AdsManager.getInstance().isSupportAmazonAps()) {
            // The APS app id is taken from the configuration entry that carries the "AMAZON-"
            // prefix.
            AmzApsUtil.initSDK(AdsManager.getInstance().parseAppIDFromConfig("AMAZON-"));
        }
        MkMediationSDKsMonitor.getInstance().setup(getMediationSDKInitList(mainActivity));
    }

    // the networks the manifest names an "<network>InitializerClassName" meta-data for
    private static List<String> getMediationSDKInitList(Context context) {
        String suffix = "InitializerClassName";
        List<String> list = new ArrayList<>();
        // With no meta-data bundle the list comes back empty.
        Bundle metaData = AppUtils.getMetaDataBundle(context);
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                if (key.endsWith(suffix)) {
                    // Strips the suffix, so a key "FooInitializerClassName" yields "Foo"; a key
                    // that is only the suffix yields an empty name.
                    list.add(key.substring(0, key.length() - suffix.length()));
                }
            }
        }
        return list;
    }
}
