// Stand-in for Facebook Audience Network's AdSettings: logs the debugger switch.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AdSettings {

    public static void turnOnSDKDebugger(Context context) {
        Log.d("AudienceNetwork", "SDK debugger on");
    }
}
