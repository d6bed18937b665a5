/*
 * Singleton front end for anonymous sign-in. On each call it loads an Auth implementation by class
 * name and forwards the request to it. When no implementation exists it reports failure to the
 * listener instead.
 */
package com.common.android.auth;

public class AuthHelper {

    private static final String TAG = "AuthHelper";

    private static AuthHelper instance;

    private Auth mAuth;

    public static AuthHelper getInstance() {
        if (instance == null) {
            synchronized (AuthHelper.class) {
                if (instance == null) {
                    instance = new AuthHelper();
                }
            }
        }
        return instance;
    }

    private AuthHelper() {
    }

    private void initAuth() {
        try {
            // The class is looked up by name on every sign-in. If lookup or construction throws
            // one of the caught exceptions, mAuth keeps its previous value, which is null on a
            // fresh instance.
            mAuth = (Auth) Class.forName("com.common.android.authhelper.MkAuth").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public void signInAnonymously(AuthListener authListener) {
        initAuth();
        if (mAuth != null) {
            mAuth.signInAnonymously(authListener);
        } else if (authListener != null) {
            authListener.onSignInFailed();
        }
    }

    public static void destroy() {
        if (instance != null) {
            instance.mAuth = null;
        }
        instance = null;
    }
}
