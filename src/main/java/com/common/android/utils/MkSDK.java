package com.common.android.utils;

import android.app.Activity;
import android.app.Application;

import com.common.android.base.BaseInternalManager;
import com.common.android.iap.billing.BillingClientLifecycle;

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
    }
}
