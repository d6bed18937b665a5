// Stand-in for the sign-in module (an anonymous sign-in service): every anonymous sign-in succeeds.
package com.common.android.authhelper;

import com.common.android.auth.Auth;
import com.common.android.auth.AuthListener;
import com.common.android.utils.TLog;

public class MkAuth extends Auth {

    private static final String TAG = "MkAuth";

    @Override
    public void signInAnonymously(AuthListener authListener) {
        TLog.i(TAG, "signInAnonymously");
        authListener.onSignInSuccess();
    }
}
