/*
 * Holds the ad settings that Gson fills from config keys named in the SerializedName annotations,
 * with getters and setters around them. getAdsIds turns an AdType into the ad-id string for the
 * current device class by asking AppUtils.isTablet and choosing the pad or phone field. The four
 * "in Q1" getters split comma-separated strings into lists of distinct integers, skipping entries
 * that do not parse. Integer flags count as enabled only when equal to 1, and getUnityGameID
 * rewrites its own field the first time it strips the prefix.
 */
package com.common.android.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdsRemoteConfig {

    /**
     * Integer flags default to 0 and are read by the boolean getters below, which treat only the
     * value 1 as on, so 2 or -1 also mean off.
     */
    @SerializedName("ENABLE_MediationAdapterInitialization")
    private int enableMediationAdapterInitialization = 0;
    @SerializedName("ENABLE_ADS_EVENT")
    private int enableAsEvent = 0;
    /**
     * String fields stay null when the config omits their key, and the getters return that null
     * unchanged.
     */
    @SerializedName("ADMOB_APP_ID")
    private String admobAppID = null;
    @SerializedName("APP_IDS")
    private String appIDs = null;
    @SerializedName("MEDIATION_PROVIDER")
    private String mediationProvider = null;
    @SerializedName("UNITY_GAME_ID")
    private String unityGameID = null;
    @SerializedName("MINTEGRAL_APP_ID")
    private String mintegralAppID = null;
    @SerializedName("MINTEGRAL_APP_KEY")
    private String mintegralAppKey = null;
    @SerializedName("PAD_BANNER_IDS")
    private String padBannerIds = null;
    @SerializedName("PHONE_BANNER_IDS")
    private String phoneBannerIds = null;
    @SerializedName("PHONE_INTERSTITIAL_IDS")
    private String phoneInterstitialIds = null;
    @SerializedName("PAD_INTERSTITIAL_IDS")
    private String padInterstitialIds = null;
    @SerializedName("PHONE_INTERSTITIAL_CROSS_IDS")
    private String phoneHouseInterstitialIds = null;
    @SerializedName("PAD_INTERSTITIAL_CROSS_IDS")
    private String padHouseInterstitialIds = null;
    @SerializedName("PHONE_REWARD_IDS")
    private String phoneRewardIds = null;
    @SerializedName("PAD_REWARD_IDS")
    private String padRewardIds = null;
    //used to execute in QUEUE
    @SerializedName("BANNER_Q1_TIMER")
    private int bannerQueueTimer1 = -1;
    /**
     * Timers default to -1 when the key is absent; this class only stores them and does not
     * interpret the value.
     */
    @SerializedName("BANNER_Q2_TIMER")
    private int bannerQueueTimer2 = -1;
    @SerializedName("INTERSTITIAL_Q1_TIMER")
    private int interstitalQueueTimer1 = -1;
    @SerializedName("INTERSTITIAL_Q2_TIMER")
    private int interstitalQueueTimer2 = -1;

    /**
     * Left at -1 when unset and passed through as-is by getRequestTimeInterval.
     */
    @SerializedName("REQUEST_TIME_INTERVAL")
    private int requestTimeInterval = -1;

    //used to execute automatic refresh
    @SerializedName("BANNER_REFRESH_TIMER")
    private int bannerRefreshTimer = -1;
    /**
     * Each "IN_Q1" string is a comma-separated list of integers, turned into a List<Integer> by
     * the index getters below.
     */
    @SerializedName("BANNER_IN_Q1")
    private String bannerInQ1 = null;
    @SerializedName("INTERSTITIAL_IN_Q1")
    private String interstitialInQ1 = null;
    @SerializedName("INTERSTITIAL_CROSS_IN_Q1")
    private String houseInterstitialInQ1 = null;
    @SerializedName("REWARD_IN_Q1")
    private String rewardInQ1 = null;


    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getAppIDs() {
        return appIDs;
    }

    public void setAppIDs(String appIDs) {
        this.appIDs = appIDs;
    }

    public void setUnityGameID(String unityGameID) {
        this.unityGameID = unityGameID;
    }

    public String getMintegralAppID() {
        return mintegralAppID;
    }

    public void setMintegralAppID(String mintegralAppID) {
        this.mintegralAppID = mintegralAppID;
    }

    public String getMintegralAppKey() {
        return mintegralAppKey;
    }

    public void setMintegralAppKey(String mintegralAppKey) {
        this.mintegralAppKey = mintegralAppKey;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    public String getPadBannerIds() {
        return padBannerIds;
    }

    public void setPadBannerIds(String padBannerIds) {
        this.padBannerIds = padBannerIds;
    }

    public String getPhoneBannerIds() {
        return phoneBannerIds;
    }

    public void setPhoneBannerIds(String phoneBannerIds) {
        this.phoneBannerIds = phoneBannerIds;
    }

    public String getPhoneInterstitialIds() {
        return phoneInterstitialIds;
    }

    public void setPhoneInterstitialIds(String phoneInterstitialIds) {
        this.phoneInterstitialIds = phoneInterstitialIds;
    }

    public String getPadInterstitialIds() {
        return padInterstitialIds;
    }

    public void setPadInterstitialIds(String padInterstitialIds) {
        this.padInterstitialIds = padInterstitialIds;
    }

    public String getPhoneHouseInterstitialIds() {
        return phoneHouseInterstitialIds;
    }

    public void setPhoneHouseInterstitialIds(String phoneHouseInterstitialIds) {
        this.phoneHouseInterstitialIds = phoneHouseInterstitialIds;
    }

    public String getPadHouseInterstitialIds() {
        return padHouseInterstitialIds;
    }

    public void setPadHouseInterstitialIds(String padHouseInterstitialIds) {
        this.padHouseInterstitialIds = padHouseInterstitialIds;
    }

    public String getPhoneRewardIds() {
        return phoneRewardIds;
    }

    public void setPhoneRewardIds(String phoneRewardIds) {
        this.phoneRewardIds = phoneRewardIds;
    }

    public String getPadRewardIds() {
        return padRewardIds;
    }

    public void setPadRewardIds(String padRewardIds) {
        this.padRewardIds = padRewardIds;
    }

    public int getBannerQueueTimer1() {
        return bannerQueueTimer1;
    }

    public void setBannerQueueTimer1(int bannerQueueTimer1) {
        this.bannerQueueTimer1 = bannerQueueTimer1;
    }

    public int getBannerQueueTimer2() {
        return bannerQueueTimer2;
    }

    public void setBannerQueueTimer2(int bannerQueueTimer2) {
        this.bannerQueueTimer2 = bannerQueueTimer2;
    }

    public int getRequestTimeInterval() {
        return requestTimeInterval;
    }

    public void setRequestTimeInterval(int requestTimeInterval) {
        this.requestTimeInterval = requestTimeInterval;
    }

    public int getBannerRefreshTimer() {
        return bannerRefreshTimer;
    }

    public void setBannerRefreshTimer(int bannerRefreshTimer) {
        this.bannerRefreshTimer = bannerRefreshTimer;
    }

    public int getInterstitalQueueTimer1() {
        return interstitalQueueTimer1;
    }

    public void setInterstitalQueueTimer1(int interstitalQueueTimer1) {
        this.interstitalQueueTimer1 = interstitalQueueTimer1;
    }

    public int getInterstitalQueueTimer2() {
        return interstitalQueueTimer2;
    }

    public void setInterstitalQueueTimer2(int interstitalQueueTimer2) {
        this.interstitalQueueTimer2 = interstitalQueueTimer2;
    }

    /**
     * Strips a leading "UNITY-" by dropping its six characters and writes the result back to the
     * field, so later calls see the stripped id; for example "UNITY-123" becomes "123". A null or
     * empty id is returned unchanged and nothing is logged.
     */
    public String getUnityGameID() {
        if (!TextUtils.isEmpty(unityGameID)) {
            if (unityGameID.startsWith("UNITY-")) {
                unityGameID = unityGameID.substring(6);
            }
            TLog.i("AdsRemoteConfig", "unity game id = " + unityGameID);
        }
        return unityGameID;
    }


    /**
     * Parses bannerInQ1 with the same steps as getInQ1InterstitialIndexs; for example "1,2,,2,x"
     * gives [1, 2], the empty piece is skipped, the repeated 2 is dropped, and "x" is logged and
     * ignored.
     */
    public List<Integer> getInQ1BannerIndexs() {
        List<Integer> indexs = new ArrayList<>();

        if (!TextUtils.isEmpty(bannerInQ1)) {
            String[] index = bannerInQ1.split(",");
            // Needed because a string of only commas such as ",," splits into an empty array,
            // since String.split drops trailing empty strings.
            if (index.length > 0) {

                for (String id : index) {
                    if (TextUtils.isEmpty(id)) continue;

                    try {
                        // Integer.parseInt does not trim, so an entry with a space such as " 3"
                        // throws and is skipped rather than read as 3.
                        int value = Integer.parseInt(id);
                        // The contains check keeps each value once, in the order it first appears.
                        if (!indexs.contains(value)) {
                            indexs.add(value);
                        }
                    } catch (NumberFormatException e) {
                        Log.e("AdsRemoteConfig", "msg: " + id);
                    }
                }
            }
        }

        return indexs;
    }

    /**
     * The house-interstitial, normal-interstitial and reward lists all go through the same private
     * parser, each with its own config string.
     */
    public List<Integer> getHouseInterstitialInQ1Indexs() {
        return getInQ1InterstitialIndexs(houseInterstitialInQ1);
    }

    public List<Integer> getNormalInterstitialInQ1Indexs() {
        return getInQ1InterstitialIndexs(interstitialInQ1);
    }

    public List<Integer> getRewardInQ1Indexs() {
        return getInQ1InterstitialIndexs(rewardInQ1);
    }

    /**
     * Chooses the pad or phone id string for the given type; for example a tablet asking for
     * AdTypeRewardedAds gets padRewardIds. The result is null when the chosen key was missing from
     * the config, and adType must not be null because a switch on a null enum throws
     * NullPointerException.
     */
    public String getAdsIds(Context context, AdType adType) {

        boolean isPad = AppUtils.isTablet(context);

        // This empty string survives only for types without a case here (rect, native and none),
        // which fall to default.
        String adPlaceIds = "";
        switch (adType) {
            case AdTypeBannerAds:
                if (isPad) {
                    adPlaceIds = getPadBannerIds();
                } else {
                    adPlaceIds = getPhoneBannerIds();
                }
                break;
            case AdTypeInterstitialAds:
                if (isPad) {
                    adPlaceIds = getPadInterstitialIds();
                } else {
                    adPlaceIds = getPhoneInterstitialIds();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if (isPad) {
                    adPlaceIds = getPadHouseInterstitialIds();
                } else {
                    adPlaceIds = getPhoneHouseInterstitialIds();
                }
                break;
            case AdTypeRewardedAds:
                if (isPad) {
                    adPlaceIds = getPadRewardIds();
                } else {
                    adPlaceIds = getPhoneRewardIds();
                }
                break;
            default:
                break;
        }

        TLog.w("getAdsIds", "type:" + adType.getValue() + ",ids = " + adPlaceIds);
        return adPlaceIds;
    }

    /**
     * Returns an empty list for a null or empty input; every piece is parsed as a base-10 int,
     * duplicates are dropped, and pieces that fail to parse are logged and skipped.
     */
    private List<Integer> getInQ1InterstitialIndexs(String adsPlaces) {
        List<Integer> indexs = new ArrayList<>();

        if (!TextUtils.isEmpty(adsPlaces)) {
            String[] index = adsPlaces.split(",");
            if (index.length > 0) {

                for (String id : index) {
                    if (TextUtils.isEmpty(id)) continue;

                    try {
                        int value = Integer.parseInt(id);
                        if (!indexs.contains(value)) {
                            indexs.add(value);
                        }
                    } catch (NumberFormatException e) {
                        Log.e("AdsRemoteConfig", "msg: " + id);
                    }
                }
            }
        }

        return indexs;
    }

    @Deprecated
    public boolean isEnableAsEvent() {
        // True only when ENABLE_ADS_EVENT is exactly 1.
        return enableAsEvent == 1;
    }

    public boolean isEnableMediationAdapterInitialization() {
        return enableMediationAdapterInitialization == 1;
    }

    /**
     * Forces the flag to 1, so isEnableMediationAdapterInitialization returns true whatever the
     * config held.
     */
    public void enableMediationAdapterInitialization() {
        this.enableMediationAdapterInitialization = 1;
    }
}
