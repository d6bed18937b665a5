// Stand-in for AdColony's AdColony (an ad service not available here): zone requests fill once it is configured.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {

    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Activity activity;
    static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (activity == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        AdColony.activity = activity;
        return true;
    }

    // a zone request fills when AdColony is configured and the zone id is given
    private static boolean canFill(String zone) {
        // Fills with no network request whenever configure succeeded and a zone id is given,
        // whereas AdColony's SDK asks its servers and may leave a zone unfilled.
        return activity != null && !TextUtils.isEmpty(zone);
    }

    public static boolean requestAdView(String zone, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        boolean fill = canFill(zone);
        HANDLER.post(() -> {
            if (fill) {
                listener.onRequestFilled(new AdColonyAdView(activity, size));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zone));
            }
        });
        return fill;
    }

    public static boolean requestInterstitial(String zone, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        boolean fill = canFill(zone);
        HANDLER.post(() -> {
            if (fill) {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zone));
            }
        });
        return fill;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }
}
