// Stand-in for the AppLovin MAX loaded ad (com.applovin.mediation.MaxAd).
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
