/*
 * Gson-mapped close-button size and alpha for one device type; absent keys keep these defaults.
 */
package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

public class AdCloseBtnBean {
    @SerializedName("btnSize")
    public int btnSize = -1;

    @SerializedName("btnAlpha")
    public float btnAlpha = 0.0f;

    @SerializedName("deviceType")
    public String deviceType = "phone";
}
