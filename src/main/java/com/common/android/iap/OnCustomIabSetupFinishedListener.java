/*
 * Receives the billing connection result once setup has finished.
 */
package com.common.android.iap;

/** 支付连接建立结束 */
public interface OnCustomIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
