/*
 * Gson model of a remote configuration: eleven common key strings, several flags held as int or
 * string, and nested beans for icon banners, more games, main app URLs, remote ad config and the
 * tag_for_child value. Absent string keys stay empty and nested beans stay null, so callers must
 * check for null before use. getCommonKeyByIndex picks one of the eleven common keys by number.
 */
package com.common.android.beans;

import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.platform.multiple.iconbanner.IconsBean;
import com.common.android.base.AdDFF;
import com.common.android.moregame.MoreGameBean;
import com.google.gson.annotations.SerializedName;

public class AliYunRemoteConfig {
    @SerializedName("common_key")
    public String commonKey = "";

    @SerializedName("common_key1")
    public String commonKey1 = "";

    @SerializedName("common_key2")
    public String commonKey2 = "";

    @SerializedName("common_key3")
    public String commonKey3 = "";

    @SerializedName("common_key4")
    public String commonKey4 = "";

    @SerializedName("common_key5")
    public String commonKey5 = "";

    @SerializedName("common_key6")
    public String commonKey6 = "";

    @SerializedName("common_key7")
    public String commonKey7 = "";

    @SerializedName("common_key8")
    public String commonKey8 = "";

    @SerializedName("common_key9")
    public String commonKey9 = "";

    @SerializedName("common_key10")
    public String commonKey10 = "";

    /**
     * Defaults to 1 when the key is absent, and is an int unlike the string flags around it.
     */
    @SerializedName("disable_ad_onresume")
    public int disableAdOnResume = 1;

    @SerializedName("custom_icon_banner")
    public IconsBean customIconBanner = null;

    @SerializedName("more_games")
    public MoreGameBean moreGames = null;

    @SerializedName("tag_for_child")
    public AdDFF tagForChild = null;

    @SerializedName("disable_subscription")
    public String disableSubscription = "";

    @SerializedName("main_app_urls")
    public MainAppUrls mainAppUrls = null;

    @SerializedName("remote_config")
    public AdsRemoteConfig remoteConfig = null;

    @SerializedName("enable_ads_event")
    public String enableAdsEvent = "";
    @SerializedName("exclude_events")
    public String excludeEvents = "";


    @SerializedName("iap_config")
    public String iapConfig = "";

    /**
     * Returns commonKey for index 0 and for any index outside 1 to 10, negatives included; e.g. 3
     * gives commonKey3, while 11 falls back to commonKey.
     */
    public String getCommonKeyByIndex(int index) {
        // The starting value is the fallback, since the switch has no default branch.
        String strKey = commonKey;

        switch (index) {
            case 1:
                strKey = commonKey1;
                break;
            case 2:
                strKey = commonKey2;
                break;
            case 3:
                strKey = commonKey3;
                break;
            case 4:
                strKey = commonKey4;
                break;
            case 5:
                strKey = commonKey5;
                break;
            case 6:
                strKey = commonKey6;
                break;
            case 7:
                strKey = commonKey7;
                break;
            case 8:
                strKey = commonKey8;
                break;
            case 9:
                strKey = commonKey9;
                break;
            case 10:
                strKey = commonKey10;
                break;
        }

        return strKey;
    }
}
