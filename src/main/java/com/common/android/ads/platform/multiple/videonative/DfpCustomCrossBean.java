/*
 * Holds one cross-promo ad entry: its unique ID, the listener for its events, and either a
 * DfpCustomPromo or a Google Mobile Ads NativeCustomFormatAd, plus a cached video path and ad unit
 * that can be set later through setters.
 */
package com.common.android.ads.platform.multiple.videonative;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class DfpCustomCrossBean {
    private String uniqueID =null;
    private NativeCustomFormatAd nativeCustomTemplateAd;
    private DfpCustomTemplateAdsListener mListener;
    /**
     * Null until setCachedVideoPath is called; no constructor sets it.
     */
    private String cachedVideoPath = null;
    private DfpCustomPromo dfpCustomPromo;
    private String adUnit = null;

    /**
     * Leaves every field null; values come only from the setters.
     */
    public DfpCustomCrossBean(){}

    /**
     * Promo-backed form; the ad unit and native ad stay null until set.
     */
    public DfpCustomCrossBean(String uniqueID, DfpCustomTemplateAdsListener listener, DfpCustomPromo data) {
        this.uniqueID = uniqueID;
        this.mListener = listener;
        this.dfpCustomPromo = data;
    }

    /**
     * Native-ad form; the unique ID doubles as the ad unit, so getAdUnit returns it without a
     * separate setter call.
     */
    public DfpCustomCrossBean(String uniqueID, DfpCustomTemplateAdsListener listener, NativeCustomFormatAd data) {
        this.uniqueID = uniqueID;
        this.adUnit = uniqueID;
        this.mListener = listener;
        this.nativeCustomTemplateAd = data;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public DfpCustomTemplateAdsListener getListener() {
        return mListener;
    }

    public void setListener(DfpCustomTemplateAdsListener listener) {
        mListener = listener;
    }

    public NativeCustomFormatAd getNativeCustomTemplateAd() {
        return nativeCustomTemplateAd;
    }

    public void setNativeCustomTemplateAd(NativeCustomFormatAd nativeCustomTemplateAd) {
        this.nativeCustomTemplateAd = nativeCustomTemplateAd;
    }

    public String getCachedVideoPath() {
        return cachedVideoPath;
    }

    public void setCachedVideoPath(String cachedVideoPath) {
        this.cachedVideoPath = cachedVideoPath;
    }

    public DfpCustomPromo getDfpCustomPromo() {
        return dfpCustomPromo;
    }

    public void setDfpCustomPromo(DfpCustomPromo dfpCustomPromo) {
        this.dfpCustomPromo = dfpCustomPromo;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }
}
