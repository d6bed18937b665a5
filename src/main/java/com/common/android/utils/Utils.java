/*
 * Small Android checks: network connectivity, whether an image file decodes to a positive size,
 * and a debug flag for ad-event toasts.
 */
package com.common.android.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    private static boolean disableAdsEventToastInDebugMode = false;

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDisableAdsEventToastInDebugMode() {
        return disableAdsEventToastInDebugMode;
    }

    public static boolean isValidBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the size without loading pixels; a file that fails to decode
        // fails the check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
