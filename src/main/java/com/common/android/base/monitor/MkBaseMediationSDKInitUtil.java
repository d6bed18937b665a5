/*
 * Base class for the per-network mediation initializers that MkMediationSDKsMonitor creates by
 * reflection, keys by network name and polls. Subclasses implement the four abstract hooks. Status
 * is stored under the current key, and the waiting flag records that the end-of-waiting step has
 * already been handled.
 */
package com.common.android.base.monitor;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class MkBaseMediationSDKInitUtil {

    public abstract void initAdNetworkExtraBundle();
    public abstract void waitingAdMediationSDKInit();
    public abstract void endWaitingAdMediationSDKInit();
    public abstract void checkMediationSDKInitializerStatus();

    /*
       -1 => not initialize
        1 => Initializing
        2 => initialized
     */
    private Map<String, Integer> mMediationSDKInitializerStatus = new HashMap<>();
    private String key = "";
    protected boolean bHasFinishedWaiting = false;

    public void handleExtraWork(Bundle bundle){

    }

    /**
     * Returns -1 when nothing is stored under the current key, including right after setKey
     * switches to a key that has no status yet.
     */
    public int getInitializeStatus() {
        if (mMediationSDKInitializerStatus.get(this.key) != null) {
            return mMediationSDKInitializerStatus.get(this.key);
        } else {
            return -1;
        }
    }

    public void setSDKInitializerStatus(int status) {
        mMediationSDKInitializerStatus.put(this.key, status);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean hasFinishedWaiting() {
        return bHasFinishedWaiting;
    }

    public void finishWaiting() {
        bHasFinishedWaiting = true;
    }

    public void initSDK() {

    }
}
