/*
 * Supplies the house-interstitial variant of InterstitialAds: it inherits all delegating methods
 * and overrides init, which the superclass constructor calls, so mInterstitial is bound to
 * MkMultipleHouseInterstitials instead. Its own singleton field and onDestroy keep it apart from
 * the plain interstitial instance.
 */
package com.common.android.ads;

import com.common.android.ads.platform.multiple.MkMultipleHouseInterstitials;

public class HouseInterstitialAds extends InterstitialAds {

    /**
     * Separate from InterstitialAds.instance, so creating or destroying one singleton never
     * touches the other.
     */
    private static HouseInterstitialAds instance = null;

    /**
     * 构造函数
     **/
    protected HouseInterstitialAds() {
        super();
    }

    /**
     * Runs from inside super(), replacing the superclass default before any caller can use the
     * object.
     */
    @Override
    protected void init() {
        mInterstitial = MkMultipleHouseInterstitials.getInstance();
    }

    /**
     * 获取单例
     **/
    public static HouseInterstitialAds getInstance() {
        if (instance == null) {
            synchronized (HouseInterstitialAds.class) {
                if (instance == null) {
                    instance = new HouseInterstitialAds();
                }
            }
        }
        return instance;
    }

    public static void onDestroy() {
        if (instance != null) {
            if (instance.mInterstitial != null) {
                instance.mInterstitial.onDestroy();
            }
            instance = null;
        }
    }
}
