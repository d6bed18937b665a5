/*
 * Declares a single-method callback that receives two string tags and an integer.
 */
package com.common.android.listener;

public interface DialogBtnClicker {
    void onBtnClick(String tag, String btnClickTAG, int which);
}
