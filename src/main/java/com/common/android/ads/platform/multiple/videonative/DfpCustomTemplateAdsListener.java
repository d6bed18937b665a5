/*
 * Callbacks for a cross-promo ad's impression, close and click, each given the ad unit ID.
 */
package com.common.android.ads.platform.multiple.videonative;

public interface DfpCustomTemplateAdsListener {

    void onCustomCrossAdsImpression(String unitId);
    void onCustomCrossAdsClose(String unitId);
    void onCustomCrossAdsClick(String unitId);

}
