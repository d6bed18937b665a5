package com.common.android.ads.platform.multiple.admobnative;

/**
 * Both callbacks pass the placement ID, so a single listener can tell several native ad units
 * apart.
 */
public interface AdmobNativeAdsListener {

    /**
     * Called when an impression is recorded for an ad.
     */
    void onAdmobNativeAdsImpression(String placeID);

    /**
     * app退出Admob广告
     */
    void onAdmobNatvieAdsClose(String placeID);

}
