/*
 * Connects AdColony to the base mediation init flow. The status is set to INITIALIZED without any
 * check. The start and end waiting hooks forward to MkAdcolonyAdSdkInitializer, which then skips
 * its own configure step and reports success when waiting ends.
 */
package com.common.android.mkadcolonyadapter;

import com.common.android.base.MkSDKConst;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;

public class MkAdColonyMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {
    @Override
    public void initAdNetworkExtraBundle() {

    }

    @Override
    public void checkMediationSDKInitializerStatus() {
        //no need to check SDK initializer status.
        setSDKInitializerStatus(MkSDKConst.INITIALIZED);
    }

    @Override
    public void waitingAdMediationSDKInit() {
        MkAdcolonyAdSdkInitializer.getInstance().startWaitingAdMediationSDKInit();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        MkAdcolonyAdSdkInitializer.getInstance().endWaitingAdMediationSDKInit();
    }
}
