/*
 * Static helpers shared by the ad and game code: device checks, manifest meta-data lookups, URL
 * and unit conversions, JSON parsing and opening the store page. The only state is the debug flag,
 * which stays false until syncIsDebug runs.
 */
package com.common.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

public class AppUtils {

    private static final String TAG = "AppUtils";

    private static boolean isDebug = false;

    public static boolean isTablet(Context context) {
        // Large and extra-large screen size classes both count as tablets; normal and small do
        // not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void syncIsDebug(Context context) {
        // Set from the debuggable flag of the app build; until this runs, isDebug() returns false.
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static Bundle getMetaDataBundle(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e(TAG, "getMetaData: " + e.getMessage());
        }
        return null;
    }

    public static String getMetaData(Context context, String key) {
        Bundle metaData = getMetaDataBundle(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        // Non-string meta-data is turned into text, so an integer value 5 comes back as "5".
        return String.valueOf(metaData.get(key));
    }

    /**
     * 测试模式: manifest 的 mk_test_ads 为 true 时不请求任何广告
     */
    public static boolean isTestAds(Context context) {
        Bundle metaData = getMetaDataBundle(context);
        // A missing key or a non-boolean value counts as false.
        return metaData != null && metaData.getBoolean("mk_test_ads", false);
    }

    public static String getFileExtFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        // Example: /a/icon.png gives .png; /a.b/icon gives an empty string, since the last dot
        // sits before the last slash; a path with no dot compares -1 and also gives empty.
        if (path == null || path.lastIndexOf('.') < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(path.lastIndexOf('.'));
    }

    public static float convertDpToPixel(float dp) {
        // Uses the system display density; for example, 50dp at density 3.0 gives 150 pixels.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * 平板上的 banner 尺寸 {宽dp, 高dp}: 728x90, 屏幕不够宽时用 468x60
     */
    public static int[] getAdjustBannerSize4Tablet(Context context) {
        if (context == null) {
            return null;
        }
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        // Example: an 800dp wide screen gets 728x90, a 600dp one 468x60.
        return widthDp >= 728 ? new int[]{728, 90} : new int[]{468, 60};
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            TLog.e(TAG, "fromJson: " + e.getMessage());
        }
        // Parse errors are logged and yield null, so callers must handle null.
        return null;
    }

    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an app for market: links, the same intent is retried with the web page URL.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
