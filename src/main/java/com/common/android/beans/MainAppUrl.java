/*
 * One URL entry with split and ext strings, each empty when its key is absent.
 */
package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

public class MainAppUrl {
    @SerializedName("url")
    public String strUrl = "";

    @SerializedName("split")
    public String strSplit = "";

    @SerializedName("ext")
    public String ext = "";
}
