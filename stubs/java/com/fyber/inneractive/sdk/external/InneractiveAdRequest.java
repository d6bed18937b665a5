// Stand-in for Fyber Marketplace's InneractiveAdRequest: a request for one spot id.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {

    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }
}
