// Stand-in for Google Mobile Ads mediation: the events of a shown banner ad.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void onAdOpened();

    void onAdClosed();
}
