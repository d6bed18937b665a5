/*
 * Callbacks for rewarded video lifecycle events, identified by an int ad type rather than an ad
 * object.
 */
package com.common.android.ads.platform.multiple;

interface MkInnerRewardedVideoListener {
    void onRewardedVideoAdLoaded(int adType);

    void onRewardedVideoAdFailedToLoad(int adType, String error);

    void onRewardedVideoAdOpenedFailed(int adType);

    void onRewardedVideoAdOpened(int adType);

    void onRewardedVideoAdClosed(int adType);

    void onRewardedVideoAdLeftApplication(int adType);

}
