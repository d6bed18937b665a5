// Stand-in for the Mintegral SDK entry (com.mbridge.msdk.MBridgeSDK): init succeeds with an app id and key.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context, SDKInitStatusListener listener) {
        boolean ok = context != null && map != null
                && !TextUtils.isEmpty(map.get(KEY_APP_ID)) && !TextUtils.isEmpty(map.get(KEY_APP_KEY));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onInitSuccess();
            } else {
                listener.onInitFail("app id and app key are required");
            }
        });
    }
}
