/*
 * Keeps one process-wide initializer that starts the Unity Ads SDK and reports the result through
 * the inherited success and failure handlers. init answers first from the inherited status map,
 * then from UnityAds.isInitialized. Only after that, and guarded by the static sdkInited flag,
 * does it call UnityAds.initialize. The mediation wait hooks set and clear the same flag, so a
 * direct init does not start the SDK while mediation is waiting on it.
 */
package com.common.android.mkunityadsadapter;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.MkSDKConst;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

public class UnityAdSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "UnityAdSdkInitializer";
    private static UnityAdSdkInitializer instance;

    public static final int UnityAdsReady = 1;
    public static final int UnityAdsNotReady = 2;
    public static final int UnityAdsStartOrShow = 3;
    public static final int UnityAdsClick = 4;
    public static final int UnityAdsPlacementStateChanged = 5;
    public static final int UnityAdsFinish = 6;

    public static final int UnityBannerHide = 7;
    /**
     * Static, so it survives destory(). While true, init will not call UnityAds.initialize.
     */
    protected static boolean sdkInited;


    /**
     * Created lazily under a class lock; destory() clears it, so the next call builds a fresh
     * instance.
     */
    public static UnityAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (UnityAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new UnityAdSdkInitializer();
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

    @Override
    public void onPreCreated() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void init(Context context, String appId, SDKInitializeListener listener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("UnityAds SDK need app id to initialize");
        }

        TLog.d(TAG, "CALL---------" + getSDKName() + "------" + (listener == null ? "listener is null" : listener.toString()));
        // Cached before any early return, including the paths for an SDK that is already
        // initialized or initializing.
        cacheSDKInitializeListeners(listener);
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        } else if (isSdkInitializing(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitializing();
            }
            return;
        }
        if (UnityAds.isInitialized()) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        }
        // When sdkInited is already true and no status matched above, the listener has only been
        // cached and nothing else happens.
        if (!sdkInited) {
            sdkInited = true;
            // The status is marked INITIALIZING before the SDK's own state is checked, so a
            // parallel call answers onSDKInitializing even when initialize is skipped below.
            initializationStatus.put(getSDKName(), MkSDKConst.INITIALIZING);
            TLog.d("UnityAds", "SdkProperties.getCurrentInitializationState() ==" + SdkProperties.getCurrentInitializationState().ordinal());
            // If Unity is already initializing, no second initialize call and no callback is
            // registered here.
            if (SdkProperties.getCurrentInitializationState() == SdkProperties.InitializationState.INITIALIZING) {
                return;
            }
            UnityAds.initialize(context, appId, false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    TLog.d(TAG, "doSDKInitializeSuccess FROM onInitializationComplete");

                    // The callbacks go through getInstance(), so they report to whichever
                    // singleton is current when they fire.
                    getInstance().doSDKInitializeSuccess(getInstance().getSDKName());
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    // Clearing the flag lets a later init call try again.
                    sdkInited = false;
                    getInstance().doSDKInitializeFail(getInstance().getSDKName(), unityAdsInitializationError.toString());
                }
            });

        }
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Stops init from calling UnityAds.initialize while mediation brings the SDK up.
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        // Success is reported if the SDK came up during the wait. Otherwise the flag is cleared so
        // the next init starts the SDK directly.
        if (UnityAds.isInitialized()) {
            TLog.d(TAG, "doSDKInitializeSuccess FROM endWaitingAdMediationSDKInit");

            getInstance().doSDKInitializeSuccess(getInstance().getSDKName());
        } else {
            sdkInited = false;
        }
    }

    @Override
    public String getSDKName() {
        return "UNITY-";
    }
}
