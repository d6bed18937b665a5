package com.common.android.ads.platform.multiple.promoad;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;

/**
 * Callbacks tied to a media key. A listener is added on each handlePromoAdCreativeJson call for
 * that key.
 */
public interface PromoAdStateListener {

    /**
     * When the cached pool of promo ads for a key is updated
     */
    void onPromoAdUpdated(DfpCustomPromo dfpCustomPromo, String key);

    /**
     * When the current promo ad for a key has changed
     */
    void onPromoAdChanged(DfpCustomPromo dfpCustomPromo, String key);

    /**
     * When a promo Ad's asset has been downloaded successfully or failed
     */
    void onPromoAdAssetDownloaded(DfpCustomPromo dfpCustomPromo, String key, boolean isRequestFilled);

    String getAdMarker();
}
