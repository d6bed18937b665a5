/*
 * Reads real-name verification settings from the application's manifest meta-data, using the
 * application context held by CustomActivityManager. Each method looks up its own key and falls
 * back to a default when the package info or meta-data is not found: false for the sandbox flag,
 * an empty string for the app code, and the fixed server address for the server URL.
 * RealNameApiHelper takes its request base address from getRealNameVerifyServer.
 */
package com.common.android.realname.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.android.utils.CustomActivityManager;

public class RealNameUtils {
    /**
     * Used when no RealNameVerifyServer meta-data is set; doVerify appends its path and query to
     * it.
     */
    private static final String DEFAULT_VERIFY_SERVER = "https://idenauthen.market.alicloudapi.com";

    /**
     *  AndroidManifest.xml application节点
     *  加入
     *  <meta-data
     *  android:name="RealNameVerifySandbox"
     *  android:value="true" />
     */
    public static boolean isSandboxForRealNameVerify() {
        boolean sandbox = false;
        Context context = null;
        try {
            context = CustomActivityManager.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // Bundle.getBoolean returns false when the key is absent, so the flag is on only
                // when the meta-data explicitly says true.
                sandbox = applicationInfo.metaData.getBoolean("RealNameVerifySandbox");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sandbox;
    }

    /*
    * AndroidManifest.xml application节点
    * 加入
    * <meta-data
    * android:name="RealNameVerifyAppCode"
    * android:value="xxx" />
    * */
    public static String getAliApiCode() {
        String appcode = "";
        try {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // A meta-data bundle without this key makes getString return null, so callers can
                // get null as well as the empty-string fallback.
                appcode = applicationInfo.metaData.getString("RealNameVerifyAppCode");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appcode;
    }

    /*
    * AndroidManifest.xml application节点 (可选, 默认阿里云实名服务地址)
    * 加入
    * <meta-data
    * android:name="RealNameVerifyServer"
    * android:value="https://xxx" />
    * */
    public static String getRealNameVerifyServer() {
        String server = DEFAULT_VERIFY_SERVER;
        try {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // The two-argument getString returns the default when the key is missing or null,
                // so the server is never null here.
                server = applicationInfo.metaData.getString("RealNameVerifyServer", DEFAULT_VERIFY_SERVER);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return server;
    }
}
