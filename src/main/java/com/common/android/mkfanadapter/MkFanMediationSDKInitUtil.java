package com.common.android.mkfanadapter;

import android.app.Activity;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.AudienceNetworkAds;

public class MkFanMediationSDKInitUtil extends MkBaseMediationSDKInitUtil{


    @Override
    public void checkMediationSDKInitializerStatus() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && AudienceNetworkAds.isInitialized(activity)) {
            // 2: initialized
            setSDKInitializerStatus(2);
        }
    }

    @Override
    public void waitingAdMediationSDKInit() {
        MkFanAdSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        if (bHasFinishedWaiting) return;
        bHasFinishedWaiting = true;
        MkFanAdSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
    }

    @Override
    public void initAdNetworkExtraBundle() {

    }

}
