/*
 * Configures the AdColony SDK once per process and tracks its status through the base initializer.
 * Each init call records its ad zone id, then does one of three things: reports success at once,
 * reports initializing, or starts the configure step. In the last two cases it first queues the
 * listener with cacheSDKInitializeListeners. The configure step waits two seconds on the shared
 * pool, then runs on the UI thread with every zone id collected so far. A mediation path can claim
 * the start through startWaitingAdMediationSDKInit and report success through
 * endWaitingAdMediationSDKInit.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.MkSDKConst;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class MkAdcolonyAdSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkAdcolonyAdSdkInitializer";
    private static MkAdcolonyAdSdkInitializer instance;

    /**
     * Set once the configure step has been claimed, by init or by the mediation path, so the SDK
     * is configured at most once. It is static, so destory does not reset it.
     */
    protected static boolean sdkInited = false;
    /**
     * Zone ids from every init call, repeats included; static, so destory keeps them.
     */
    final static List<String> zoneids = new ArrayList<>();

    public static MkAdcolonyAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkAdcolonyAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkAdcolonyAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    public void init(final Activity activity, final String appId, final String adZoneId, final SDKInitializeListener listener) {

        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Adcolony Ads SDK initialize need app id");
        }

        // Recorded before any early return. Only ids added before the delayed configure reads the
        // list reach the SDK.
        zoneids.add(adZoneId);
        if (isSdkInitialized(getSDKName())) {
            if (listener != null)
                listener.onSDKInitSuccess();
            return;
        }

        //Add the sdk inited listener to queue.
        cacheSDKInitializeListeners(listener);

        if (isSdkInitializing(getSDKName())) {
            if (listener != null)
                listener.onSDKInitializing();
            return;
        }

        if (!sdkInited) {
            sdkInited = true;

            //set the sdk status to initializing.
            initializationStatus.put(getSDKName(), MkSDKConst.INITIALIZING);

            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                try {
                    // Init calls for other zones made within these two seconds add their ids
                    // first. For example, a banner and an interstitial requested together are
                    // configured in one call.
                    Thread.sleep(2000);
                    BaseApplication.runOnUiThread(() -> {

                        final AdColonyAppOptions appOptions = new AdColonyAppOptions();
                        final String[] ids = new String[zoneids.size()];
                        TLog.d(TAG, "Ad zone ids size : " + zoneids.size());

                        AdColony.configure(activity, appOptions, appId, zoneids.toArray(ids));
                        MkAdcolonyAdSdkInitializer.getInstance().doSDKInitializeSuccess(MkAdcolonyAdSdkInitializer.getInstance().getSDKName());

                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait reports failure under the same SDK name instead of
                    // configuring.
                    MkAdcolonyAdSdkInitializer.getInstance().doSDKInitializeFail(MkAdcolonyAdSdkInitializer.getInstance().getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public void onPreCreated() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Claims the start, so a later init queues its listener without configuring the SDK
        // itself.
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        // Reports success for this SDK once mediation has finished waiting.
        MkAdcolonyAdSdkInitializer.getInstance().doSDKInitializeSuccess(MkAdcolonyAdSdkInitializer.getInstance().getSDKName());
    }

    @Override
    public String getSDKName() {
        return "ADCOLONY-";
    }
}
