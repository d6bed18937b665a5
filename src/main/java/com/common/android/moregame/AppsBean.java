/*
 * Gson model of one listed app; the JSON key store_id fills bundle_id.
 */
package com.common.android.moregame;

import com.google.gson.annotations.SerializedName;

public class AppsBean {

    @SerializedName("icon")
    public String icon;
    @SerializedName("store_id")
    public String bundle_id;
    @SerializedName("icon_name")
    public String icon_name;

}
