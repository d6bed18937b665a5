/*
 * Holds one loaded AdMob native ad together with its unit ID and the listener that gets its
 * impression and close callbacks. AdmobNativeBridge stores these beans and looks them up by unit
 * ID.
 */
package com.common.android.ads.platform.multiple.admobnative;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdmobNativeBean {

    private String unitID = null;

    private AdmobNativeAdsListener mListener;

    private NativeAd unifiedNativeAd;


    public AdmobNativeBean() {
    }


    /**
     * The key becomes the unit ID, which AdmobNativeBridge compares with equals to find and
     * replace beans, so it should be non-empty to be found by isExists.
     */
    public AdmobNativeBean(String key, AdmobNativeAdsListener mListener, NativeAd unifiedNativeAd) {
        this.unitID = key;
        this.mListener = mListener;
        this.unifiedNativeAd = unifiedNativeAd;
    }


    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }


    public AdmobNativeAdsListener getListener() {
        return mListener;
    }

    public void setListener(AdmobNativeAdsListener mListener) {
        this.mListener = mListener;
    }

    public NativeAd getNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
