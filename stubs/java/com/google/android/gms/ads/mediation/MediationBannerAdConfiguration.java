// Stand-in for Google Mobile Ads mediation: the configuration of a banner ad request.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    public MediationBannerAdConfiguration(Bundle serverParameters) {
        super(serverParameters);
    }
}
