// Stand-in for Google Mobile Ads: marks an adapter class that takes network extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
