/*
 * One key-value string pair; both stay empty when absent.
 */
package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

public class ExtraKeyBean {
    @SerializedName("key")
    public String key = "";

    @SerializedName("value")
    public String value = "";
}
