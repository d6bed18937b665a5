// Stand-in for Google Mobile Ads mediation: the configuration of a interstitial ad request.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationInterstitialAdConfiguration extends MediationAdConfiguration {
    public MediationInterstitialAdConfiguration(Bundle serverParameters) {
        super(serverParameters);
    }
}
