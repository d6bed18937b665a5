/*
 * Gson model for the custom_icon_banner remote config.
 */
package com.common.android.ads.platform.multiple.iconbanner;

import com.common.android.moregame.AppsBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程配置 custom_icon_banner: 图标横幅里的应用
 */
public class IconsBean {

    /**
     * Starts empty, so it is non-null when the JSON has no "apps" key.
     */
    @SerializedName("apps")
    public List<AppsBean> apps = new ArrayList<>();
}
