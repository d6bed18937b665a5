/*
 * Connects the mediation SDK wait cycle to MkFanAdSdkInitializer. Starting the wait claims the
 * singleton's init flag, and ending it lets the singleton report success or reopen init. A status
 * check marks this util INITIALIZED once Audience Network is up for the main activity.
 */
package com.common.android.mkfanadapter;

import android.app.Activity;

import com.common.android.base.MkSDKConst;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.AudienceNetworkAds;

public class MkFanMediationSDKInitUtil extends MkBaseMediationSDKInitUtil{


    @Override
    public void checkMediationSDKInitializerStatus() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // With no main activity, or the SDK not yet up, the status is left unchanged rather than
        // set to a failure.
        if (activity != null && AudienceNetworkAds.isInitialized(activity)) {
            setSDKInitializerStatus(MkSDKConst.INITIALIZED);
        }
    }

    @Override
    public void waitingAdMediationSDKInit() {
        MkFanAdSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        // While bHasFinishedWaiting stays true, repeat calls return early without touching the
        // initializer.
        if (bHasFinishedWaiting) return;
        bHasFinishedWaiting = true;
        MkFanAdSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
    }

    @Override
    public void initAdNetworkExtraBundle() {

    }

}
