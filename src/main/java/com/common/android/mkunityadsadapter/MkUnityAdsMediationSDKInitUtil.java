/*
 * Reports Unity Ads state to the mediation monitor. The status becomes INITIALIZED only once
 * UnityAds.isInitialized() is true. The start and end waiting hooks delegate to the shared
 * UnityAdSdkInitializer, which sets and then settles its sdkInited guard.
 */
package com.common.android.mkunityadsadapter;

import com.common.android.base.MkSDKConst;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.unity3d.ads.UnityAds;

public class MkUnityAdsMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {
    @Override
    public void checkMediationSDKInitializerStatus() {
        if (UnityAds.isInitialized()) {
            setSDKInitializerStatus(MkSDKConst.INITIALIZED);
        }
    }

    @Override
    public void initAdNetworkExtraBundle() {
    }

    @Override
    public void waitingAdMediationSDKInit() {
        UnityAdSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        UnityAdSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
    }
}
