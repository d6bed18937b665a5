/*
 * Abstract sign-in backend offering one anonymous sign-in that reports through AuthListener.
 */
package com.common.android.auth;

public abstract class Auth {

    public abstract void signInAnonymously(AuthListener authListener);
}
