// Stand-in for Unity Ads' UnityAds (an ad service not available here): placements load once it is initialized.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.core.properties.SdkProperties.InitializationState;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {

    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT, NO_FILL }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, INVALID_ARGUMENT }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> loadedPlacements = new HashSet<>();

    /**
     * testMode is ignored and no server is contacted: any non-empty game id with a context
     * succeeds on the next main-thread turn, unlike Unity Ads, which initializes over the network.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (TextUtils.isEmpty(gameId) || context == null) {
            SdkProperties.setInitializeState(InitializationState.INITIALIZED_FAILED);
            HANDLER.post(() -> listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "game id or context is missing"));
            return;
        }
        SdkProperties.setInitializeState(InitializationState.INITIALIZING);
        HANDLER.post(() -> {
            SdkProperties.setInitializeState(InitializationState.INITIALIZED_SUCCESSFULLY);
            listener.onInitializationComplete();
        });
    }

    public static boolean isInitialized() {
        return SdkProperties.getCurrentInitializationState() == InitializationState.INITIALIZED_SUCCESSFULLY;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        HANDLER.post(() -> {
            if (!isInitialized()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
            } else if (TextUtils.isEmpty(placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "placement id is empty");
            } else {
                loadedPlacements.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    // a loaded placement shows once: started, then watched to its end
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        HANDLER.post(() -> {
            if (!isInitialized()) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "not initialized");
            } else if (activity == null) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.INVALID_ARGUMENT, "activity is null");
            } else if (!loadedPlacements.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement is not loaded");
            } else {
                // Nothing is shown in this stub: start and a COMPLETED finish are reported
                // together, never SKIPPED, whereas Unity Ads plays the ad.
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }
}
