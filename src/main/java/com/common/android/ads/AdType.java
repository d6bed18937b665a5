/*
 * Lists the ad formats the SDK handles, each bound to a fixed integer code that getValue returns;
 * AdTypeNone carries -1.
 */
package com.common.android.ads;

public enum AdType {
    AdTypeBannerAds(2720),
    AdTypeRectAds(2721),
    AdTypeInterstitialAds(2722),
    AdTypeHouseInterstitialAds(2723),
    AdTypeRewardedAds(2724),
    AdTypeNativeAds(2725),
    AdTypeNone(-1);

    private int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
