// Stand-in for Vungle's Vungle (an ad service not available here): placements load once it is initialized.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {

    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static Context appContext;
    private static final Set<String> loadedPlacements = new HashSet<>();

    /**
     * No server is contacted and onAutoCacheAdAvailable is never called in this stub; any
     * non-empty app id with a context succeeds.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        HANDLER.post(() -> {
            if (TextUtils.isEmpty(appId) || context == null) {
                callback.onError(new VungleException("app id or context is missing"));
            } else {
                appContext = context.getApplicationContext();
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    // why a placement can't load, or null
    static String loadError(String placementId) {
        if (!isInitialized()) {
            return "Vungle is not initialized";
        }
        return TextUtils.isEmpty(placementId) ? "placement id is empty" : null;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        HANDLER.post(() -> {
            String error = loadError(placementId);
            if (error != null) {
                callback.onError(placementId, new VungleException(error));
            } else {
                loadedPlacements.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    // the loaded ad expires: a test's way to make the next play fail
    public static void expire(String placementId) {
        loadedPlacements.remove(placementId);
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    // a loaded placement plays once: started, viewed to its end (rewarded), closed
    public static void playAd(String placementId, AdConfig adConfig, PlayAdCallback callback) {
        // adConfig is ignored in this stub.
        HANDLER.post(() -> {
            if (!loadedPlacements.remove(placementId)) {
                callback.onError(placementId, new VungleException("placement is not loaded"));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
