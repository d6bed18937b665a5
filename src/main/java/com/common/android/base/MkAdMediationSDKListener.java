/*
 * Callbacks for a mediation SDK around creation, pause and resume.
 */
package com.common.android.base;

public interface MkAdMediationSDKListener {
    void onPreCreated();
    void onPause();
    void onResume();

}
