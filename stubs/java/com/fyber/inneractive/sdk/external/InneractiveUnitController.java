// Stand-in for Fyber Marketplace's InneractiveUnitController: the unit added to an ad spot.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {

    public static class AdDisplayError extends Exception {
        AdDisplayError(String message) {
            super(message);
        }
    }

    AdSpot spot;
}
