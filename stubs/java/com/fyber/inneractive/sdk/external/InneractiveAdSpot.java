// Stand-in for Fyber Marketplace's InneractiveAdSpot.
package com.fyber.inneractive.sdk.external;

/**
 * Declares no destroy method, which Fyber's ad spot has.
 */
public interface InneractiveAdSpot {

    interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    void setRequestListener(RequestListener listener);

    void addUnitController(InneractiveUnitController unitController);

    void requestAd(InneractiveAdRequest request);

    boolean isReady();

    InneractiveUnitController getSelectedUnitController();
}
