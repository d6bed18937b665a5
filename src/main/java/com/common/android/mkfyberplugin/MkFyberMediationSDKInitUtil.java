/*
 * Fills the base mediation-init hooks for Fyber with four empty overrides, so each of these steps
 * does nothing for this network.
 */
package com.common.android.mkfyberplugin;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;

public class MkFyberMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {

    @Override
    public void initAdNetworkExtraBundle() {

    }

    @Override
    public void waitingAdMediationSDKInit() {

    }

    @Override
    public void endWaitingAdMediationSDKInit() {

    }

    @Override
    public void checkMediationSDKInitializerStatus() {
    }
}
