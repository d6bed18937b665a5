/*
 * Singleton that sends ad events to Firebase Analytics. It copies the extras, adds the ad id under
 * AdsMsg.AD_ID_KEY and logs the event through the application context. Events are dropped with a
 * warning when no application context is available.
 */
package com.common.android.analyticscenter;

import android.content.Context;
import android.os.Bundle;

import com.common.android.ads.platform.AdsMsg;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsCenter {

    private static final String TAG = "AnalyticsCenter";

    private static AnalyticsCenter instance;

    /**
     * Created lazily. synchronized makes concurrent first calls share one instance.
     */
    public static synchronized AnalyticsCenter getInstace() {
        if (instance == null) {
            instance = new AnalyticsCenter();
        }
        return instance;
    }

    public void sendAdsEvents(String event, String value) {
        sendAdsEventsWithExtra(event, value, null);
    }

    public void sendAdsEventsWithExtra(String event, String value, Bundle extra) {
        // Works on a copy so the caller's bundle is left unchanged. AD_ID_KEY overwrites any value
        // of the same key in extra.
        Bundle bundle = extra == null ? new Bundle() : new Bundle(extra);
        bundle.putString(AdsMsg.AD_ID_KEY, value);
        sendEvent2Firebase(event, bundle);
    }

    public void sendEvent2Firebase(String event, Bundle bundle) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            TLog.w(TAG, "sendEvent2Firebase: no context, drop " + event);
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
