// Stand-in for the sign-in module (an anonymous sign-in service): signs in with a local anonymous user id.
package com.common.android.authhelper;

import com.common.android.auth.Auth;
import com.common.android.auth.AuthListener;
import com.common.android.utils.TLog;

import java.util.UUID;

public class MkAuth extends Auth {

    private static final String TAG = "MkAuth";

    private static String anonymousUid;

    public MkAuth() {
    }

    @Override
    public void signInAnonymously(AuthListener authListener) {
        synchronized (MkAuth.class) {
            if (anonymousUid == null) {
                anonymousUid = UUID.randomUUID().toString();
            }
        }
        TLog.i(TAG, "signInAnonymously: uid = " + anonymousUid);
        authListener.onSignInSuccess();
    }
}
