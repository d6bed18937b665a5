/*
 * Lazily creates one process-wide instance, synchronized so racing first calls share it, and
 * stores a flag marking that a billing flow is being launched.
 */
package com.common.android;

public class InternalInterfaceManager {

    private static InternalInterfaceManager instance;

    /**
     * 正在拉起支付, 避免误判为从后台返回
     */
    private boolean isLaunchBillingFlow = false;

    public static synchronized InternalInterfaceManager getInstance() {
        if (instance == null) {
            instance = new InternalInterfaceManager();
        }
        return instance;
    }

    public void setLaunchBillingFlow(boolean launchBillingFlow) {
        this.isLaunchBillingFlow = launchBillingFlow;
    }
}
