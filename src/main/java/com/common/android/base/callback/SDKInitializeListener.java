/*
 * Callbacks that report SDK initialization starting, succeeding, or failing with a message.
 */
package com.common.android.base.callback;

public interface SDKInitializeListener {
    abstract void onSDKInitializing();
    abstract void onSDKInitSuccess();
    abstract void onSDKInitError(String error);
}
