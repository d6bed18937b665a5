/*
 * Holds the four values deserialized from the ad source's JSON server parameter and converts them
 * into an AdUnitConfig. The @SerializedName annotations map the JSON keys AppId, AppKey, AdUnitId
 * and PlacementId onto the fields. Both Mintegral loaders call parseFromServerParameter, and they
 * treat a null result as an unusable parameter.
 */
package com.common.android.mkcustomevent;

import android.text.TextUtils;

import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

public class MintegralServerParameter {

    @SerializedName("AppId")
    private String appID;

    @SerializedName("AppKey")
    private String appKey;

    @SerializedName("AdUnitId")
    private String adUnitId;

    @SerializedName("PlacementId")
    private String placementId;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }


    public static AdUnitConfig parseFromServerParameter(String adNetworkSettingsString) {
        AdUnitConfig adUnitConfig = null;
        // An empty or null string skips parsing and returns the initial null.
        if (!TextUtils.isEmpty(adNetworkSettingsString)) {
            MintegralServerParameter mintegralServerParameter = AppUtils.fromJson(adNetworkSettingsString, MintegralServerParameter.class);
            if (mintegralServerParameter == null) {
                return null;
            }
            // The app id and key are joined with a hyphen, so AppId "a1" and AppKey "k9" give
            // "a1-k9". A missing key is not rejected: string concatenation turns it into
            // "a1-null".
            adUnitConfig = new AdUnitConfig.Builder().setAppId(mintegralServerParameter.getAppID() + "-" + mintegralServerParameter.getAppKey()).setAdUnit(mintegralServerParameter.getAdUnitId()).setAdSlot(mintegralServerParameter.getPlacementId()).build();
        }
        return adUnitConfig;
    }

}
