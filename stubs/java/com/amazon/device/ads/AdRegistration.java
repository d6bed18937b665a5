// Stand-in for the Amazon APS registration (com.amazon.device.ads.AdRegistration): keeps the app key and settings.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;

    private final String appKey;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean testing;
    private static boolean logging;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new AdRegistration(appKey == null ? "" : appKey);
        }
        return instance;
    }

    // the app key a bid request is made for, or null before registration
    static synchronized String registeredAppKey() {
        return instance == null || instance.appKey.isEmpty() ? null : instance.appKey;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    /**
     * Only stores the flag, which nothing here reads; in the Amazon APS SDK it switches the SDK's
     * own logging.
     */
    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
