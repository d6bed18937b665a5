// Stand-in for Google Mobile Ads mediation: a loaded banner ad.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
