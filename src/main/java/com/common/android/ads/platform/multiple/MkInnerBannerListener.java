/*
 * Callbacks for banner ad lifecycle events, each receiving the MkBanner concerned; load failures
 * also carry an error string.
 */
package com.common.android.ads.platform.multiple;

interface MkInnerBannerListener {
    void onBannerAdLoaded(MkBanner ad);

    void onBannerAdFailedToLoad(MkBanner ad, String error);

    /**
     * 广告视图展现时回调
     */
    void onBannerAdOpened(MkBanner ad);

    void onBannerAdClicked(MkBanner ad);

    void onBannerAdLeftApplication(MkBanner ad);

    void onBannerAdClosed(MkBanner ad);
}
