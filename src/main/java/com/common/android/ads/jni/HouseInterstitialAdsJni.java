/*
 * Provides a second, separate interstitial singleton whose underlying ad is the shared house
 * interstitial object, while inheriting all native event forwarding from InterstitialAdsJni. It is
 * held in its own houseInstance field, so it does not replace the inherited instance.
 */
package com.common.android.ads.jni;

import com.common.android.ads.InterstitialAds;
import com.common.android.ads.platform.multiple.MkMultipleHouseInterstitials;

public class HouseInterstitialAdsJni extends InterstitialAdsJni {

    private static HouseInterstitialAdsJni houseInstance = null;

    protected HouseInterstitialAdsJni() {
        super();
    }

    @Override
    protected void init() {
        mInterstitial = MkMultipleHouseInterstitials.getInstance();
    }

    /****
     * 获取自有插屏 HouseInterstitialAds 对象
     * @return
     */
    public static InterstitialAds getInstance() {
        if (houseInstance == null) {
            synchronized (HouseInterstitialAdsJni.class) {
                if (houseInstance == null) {
                    houseInstance = new HouseInterstitialAdsJni();
                }
            }
        }
        return houseInstance;
    }

    /**
     * Destroys the wrapped interstitial and clears the singleton, so the next getInstance builds a
     * fresh one.
     */
    public static void onDestroy() {
        if (houseInstance != null) {
            if (houseInstance.mInterstitial != null) {
                houseInstance.mInterstitial.onDestroy();
            }
            houseInstance = null;
        }
    }
}
