// Stand-in part for Fyber Marketplace: an ad spot that fills a request once the SDK is up, for its last unit controller.
package com.fyber.inneractive.sdk.external;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class AdSpot implements InneractiveAdSpot {

    private final List<InneractiveUnitController> unitControllers = new ArrayList<>();
    private RequestListener requestListener;
    private InneractiveUnitController selected;

    @Override
    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    @Override
    public void addUnitController(InneractiveUnitController unitController) {
        unitController.spot = this;
        unitControllers.add(unitController);
    }

    @Override
    public void requestAd(InneractiveAdRequest request) {
        selected = null;
        InneractiveAdManager.HANDLER.post(() -> {
            InneractiveErrorCode error = null;
            if (!InneractiveAdManager.wasInitialized()) {
                error = InneractiveErrorCode.SDK_NOT_INITIALIZED;
            } else if (TextUtils.isEmpty(request.spotId)) {
                error = InneractiveErrorCode.INVALID_INPUT;
            } else if (unitControllers.isEmpty()) {
                error = InneractiveErrorCode.UNSPECIFIED;
            }
            if (error != null) {
                requestListener.onInneractiveFailedAdRequest(this, error);
            } else {
                // Every request that passes the checks fills at once with the last added
                // controller and nothing is fetched, while Fyber can answer with no fill.
                selected = unitControllers.get(unitControllers.size() - 1);
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    @Override
    public boolean isReady() {
        return selected != null;
    }

    @Override
    public InneractiveUnitController getSelectedUnitController() {
        return selected;
    }

    // a full-screen ad is used up by its show
    void consume() {
        selected = null;
    }
}
