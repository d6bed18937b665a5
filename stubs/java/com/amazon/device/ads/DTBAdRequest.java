// Stand-in for the Amazon APS bid request (com.amazon.device.ads.DTBAdRequest): a registered app gets a bid for a named slot.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        final String appKey = AdRegistration.registeredAppKey();
        // Unlike the APS SDK, which sends a bid request over the network, this stub answers
        // locally from the first size's slot.
        final String slot = sizes.length > 0 ? sizes[0].getSlotUUID() : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey == null) {
                callback.onFailure(new AdError("AdRegistration has no app key"));
            } else if (TextUtils.isEmpty(slot)) {
                callback.onFailure(new AdError("no slot UUID in the request"));
            } else {
                callback.onSuccess(new DTBAdResponse(appKey, slot));
            }
        });
    }
}
