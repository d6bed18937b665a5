// Stand-in for Fyber Marketplace's InneractiveAdManager (an ad service not available here): initializes with an app id.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InneractiveAdManager {

    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static boolean initialized = false;

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        HANDLER.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID);
            } else if (context == null) {
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.FAILED);
            } else {
                // Success needs only a non-empty app id and a context, so FAILED_NO_KITS_DETECTED
                // is never reported here.
                initialized = true;
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
            }
        });
    }

    public static void setLogLevel(int logLevel) {
        Log.d("InneractiveAdManager", "log level " + logLevel);
    }

    public static boolean wasInitialized() {
        return initialized;
    }
}
