/*
 * Callback pair through which sign-in reports success or failure.
 */
package com.common.android.auth;

public interface AuthListener {
    void onSignInSuccess();
    void onSignInFailed();
}
