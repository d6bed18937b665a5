// Stand-in for Google Mobile Ads mediation: the configuration of a rewarded ad request.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Bundle serverParameters) {
        super(serverParameters);
    }
}
