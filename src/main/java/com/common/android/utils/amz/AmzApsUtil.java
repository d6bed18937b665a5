/*
 * Drives Amazon APS by sending Bundles keyed by "ACTION" to a plugin class that is instantiated
 * once by reflection and then reused. initSDK adds the app id, and createLoader adds an ad type
 * and a slot; both go through sendToAmazon.
 */
package com.common.android.utils.amz;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.TLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Amazon APS for the MAX ads: the core reaches the Amazon plugin only by class name, so it runs without Amazon's SDK.
 * Holds the bid loaders by slot.
 */
public class AmzApsUtil {
    private static final String TAG = "AmzApsUtil";
    private static final String AMAZON_INIT_UTIL = "com.common.android.mkamazonplugin.MkAmazonMediationSDKInitUtil";

    public static final int ACTION_INIT_SDK = 1;
    public static final int ACTION_CREATE_LOADER = 2;

    public static final int AD_TYPE_BANNER = 11;
    public static final int AD_TYPE_INTERSTITIAL = 12;
    public static final int AD_TYPE_VIDEO = 13;

    private static final Map<String, AmzApsAdLoader> amzApsAdLoaders = new ConcurrentHashMap<>();
    private static MkBaseMediationSDKInitUtil amazonInitUtil;

    public static void initSDK(String appId) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION", ACTION_INIT_SDK);
        bundle.putString("APP_ID", appId);
        sendToAmazon(bundle);
    }

    public static void createLoader(int adType, String slot) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION", ACTION_CREATE_LOADER);
        bundle.putInt("AD_TYPE", adType);
        bundle.putString("AD_SLOT", slot);
        sendToAmazon(bundle);
    }

    public static void addAmzApsAdLoader(String slot, AmzApsAdLoader loader) {
        // A second loader for the same slot replaces the first; a null slot or loader makes
        // ConcurrentHashMap throw.
        amzApsAdLoaders.put(slot, loader);
    }

    public static AmzApsAdLoader getAmzApsAdLoader(String slot) {
        // An empty or null slot returns null before the map is queried, because ConcurrentHashMap
        // rejects a null key.
        return TextUtils.isEmpty(slot) ? null : amzApsAdLoaders.get(slot);
    }

    /**
     * Synchronized so that two first calls cannot create two plugin instances.
     */
    private static synchronized void sendToAmazon(Bundle bundle) {
        try {
            if (amazonInitUtil == null) {
                amazonInitUtil = (MkBaseMediationSDKInitUtil) Class.forName(AMAZON_INIT_UTIL).newInstance();
            }
            amazonInitUtil.handleExtraWork(bundle);
        } catch (Exception | NoClassDefFoundError e) {
            // NoClassDefFoundError is caught as well, for a plugin that is present but lacks a
            // class it links to; the failed send is dropped, and the next send tries the load
            // again.
            TLog.w(TAG, "Amazon APS is not in the app: " + e);
        }
    }
}
