package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.monitor.MkMediationSDKsMonitor;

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

    public Application getApplication() {
        return CustomActivityManager.getInstance().getApplication();
    }

    public void init(Activity mainActivity) {
        TLog.d(TAG, "init: " + mainActivity);
        CustomActivityManager activityManager = CustomActivityManager.getInstance();
        activityManager.setApplication(mainActivity.getApplication());
        activityManager.setMainActivity(mainActivity);
        BaseInternalManager.initAppDirs(mainActivity.getApplicationContext(), null);
        MkMediationSDKsMonitor.getInstance().setup(getMediationSDKInitList(mainActivity));
    }

    // the networks the manifest names an "<network>InitializerClassName" meta-data for
    private static List<String> getMediationSDKInitList(Context context) {
        String suffix = "InitializerClassName";
        List<String> list = new ArrayList<>();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if (key.endsWith(suffix)) {
                        list.add(key.substring(0, key.length() - suffix.length()));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e(TAG, "getMediationSDKInitList: " + e.getMessage());
        }
        return list;
    }
}
