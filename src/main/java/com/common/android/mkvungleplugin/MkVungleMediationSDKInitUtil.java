/*
 * Vungle hooks for the base mediation init flow; all four overrides have empty bodies, so calling
 * any of them does nothing.
 */
package com.common.android.mkvungleplugin;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;

public class MkVungleMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {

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
