/*
 * Process-wide singleton holding the Mintegral SDK's init state and a cache of rewarded video
 * handlers. initialize records the keys, sets INITIALIZING and hands the merged configuration to
 * the SDK. The SDK's callback moves the state to success or failure and informs the caller. A
 * repeat call with the same keys after success only replays onInitializeSuccess. Handlers are
 * created once per unit id and kept until released.
 */
package com.common.android.mkmintegralplugin;

import android.content.Context;

import com.common.android.utils.TLog;
import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Initializes the Mintegral SDK once and keeps the rewarded video handlers by unit id.
 */
public class MBridgeSDKManager {
    private static final String TAG = "MBridgeSDKManager";
    private static volatile MBridgeSDKManager instance;

    public enum MBridgeSDKInitializeState {
        SDK_STATE_UN_INITIALIZE,
        SDK_STATE_INITIALIZING,
        SDK_STATE_INITIALIZE_SUCCESS,
        SDK_STATE_INITIALIZE_FAILURE
    }

    public interface MBridgeSDKInitializeListener {
        void onInitializeSuccess(String appKey, String appId);

        void onInitializeFailure(String errorMsg);
    }

    /**
     * Volatile because the SDK callbacks write it and getCurrentState reads it without the lock.
     */
    private volatile MBridgeSDKInitializeState currentState = MBridgeSDKInitializeState.SDK_STATE_UN_INITIALIZE;
    private String appKey;
    private String appId;
    private final Map<String, MBRewardVideoHandler> rewardVideoHandlers = new HashMap<>();

    public static MBridgeSDKManager getInstance() {
        if (instance == null) {
            synchronized (MBridgeSDKManager.class) {
                if (instance == null) {
                    instance = new MBridgeSDKManager();
                }
            }
        }
        return instance;
    }

    public MBridgeSDKInitializeState getCurrentState() {
        return currentState;
    }

    public synchronized void initialize(Context context, String appKey, String appId, boolean debug,
                                        Map<String, String> extra, MBridgeSDKInitializeListener listener) {
        // Only success with the same key and id short-circuits; UN_INITIALIZE, INITIALIZING,
        // FAILURE or new keys all start a fresh SDK init. appKey and appId must be non-null for
        // this comparison.
        if (currentState == MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS
                && appKey.equals(this.appKey) && appId.equals(this.appId)) {
            if (listener != null) {
                listener.onInitializeSuccess(appKey, appId);
            }
            return;
        }
        this.appKey = appKey;
        this.appId = appId;
        currentState = MBridgeSDKInitializeState.SDK_STATE_INITIALIZING;
        MBridgeConstans.DEBUG = debug;
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        Map<String, String> configuration = sdk.getMBConfigurationMap(appId, appKey);
        if (extra != null) {
            // Extra entries are applied last, so they override same-named keys of the SDK's base
            // configuration.
            configuration.putAll(extra);
        }
        sdk.init(configuration, context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                TLog.d(TAG, "Mintegral SDK initialized");
                currentState = MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS;
                if (listener != null) {
                    // The listener gets the key and id of this call, captured by the callback, not
                    // the fields, which a later call may change.
                    listener.onInitializeSuccess(appKey, appId);
                }
            }

            @Override
            public void onInitFail(String errorMsg) {
                TLog.e(TAG, "Mintegral SDK failed to initialize: " + errorMsg);
                currentState = MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_FAILURE;
                if (listener != null) {
                    listener.onInitializeFailure(errorMsg);
                }
            }
        });
    }

    public synchronized MBRewardVideoHandler createRewardVideoHandler(Context context, String placementId, String unitId) {
        // Cached by unit id only: a later call with the same unit id but another placement id
        // returns the first handler unchanged.
        MBRewardVideoHandler handler = rewardVideoHandlers.get(unitId);
        if (handler == null) {
            handler = new MBRewardVideoHandler(context, placementId, unitId);
            rewardVideoHandlers.put(unitId, handler);
        }
        return handler;
    }

    public synchronized void releaseRewardVideoHandler(String... unitIds) {
        for (String unitId : unitIds) {
            // Only drops the map entries; unknown ids are ignored and no arguments means no
            // change.
            rewardVideoHandlers.remove(unitId);
        }
    }
}
