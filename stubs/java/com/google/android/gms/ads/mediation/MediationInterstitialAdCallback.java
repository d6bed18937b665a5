// Stand-in for Google Mobile Ads mediation: the events of a shown interstitial ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError adError);

    void onAdLeftApplication();

    void reportAdClicked();
}
