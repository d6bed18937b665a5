/*
 * Callbacks for interstitial lifecycle events, each receiving the MkInterstitial concerned, with
 * failures to load and to open reported separately.
 */
package com.common.android.ads.platform.multiple;

interface MkInnerInterstitialListener {
    void onInterstitialAdLoaded(MkInterstitial ad);

    void onInterstitialAdFailedToLoad(MkInterstitial ad, String error);

    void onInterstitialAdOpenedFailed(MkInterstitial ad);

    void onInterstitialAdOpened(MkInterstitial ad);

    void onInterstitialAdClosed(MkInterstitial ad);

    void onInterstitialAdLeftApplication(MkInterstitial ad);

}
