/*
 * Lists the known ad vendors, pairing each prefix string that AdUnitEntry matches with a distinct
 * numeric code from 1 to 22.
 */
package com.common.android.ads.platform.multiple;

public enum AdVendor {

    DFP("DFP-",1),
    FAN("FAN-",2),
    ADCOLONY("ADCOLONY-",3),
    FAN_NATIVE("FAN_NATIVE-",4),
    ADMOB("ADMOB-",5),
    MOPUB("MOPUB-",6),
    APPLOVIN("APPLOVIN-",7),
    UNITY("UNITY-",8),
    ADMOB_NATIVE("ADMOB_NATIVE-",9),
    FAN_NATIVEBANNER("FAN_NATIVEBANNER-",10),
    DFP_VIDEO_NATIVE("DFP_VIDEO_NATIVE-",11),
    DFP_IMAGE_NATIVE("DFP_IMAGE_NATIVE-",12),
    CUSTOM_ICON_BANNER("CUSTOM_ICON_BANNER-",13),
    DFP_CUSTOM_PROMO("DFP_CUSTOM_PROMO-",14),
    TT("TT-",15),
    MINTEGRAL("MINTEGRAL-",16),
    SUPER_AWESOME("SUPER_AWESOME-",17),
    KIDOZ("KIDOZ-",18),
    /**
     * The prefix has no underscore, so ids must start with "IRONSOURCE-" to resolve to this
     * constant.
     */
    IRON_SOURCE("IRONSOURCE-",19),
    VUNGLE("VUNGLE-",20),
    AMAZON("AMAZON-",21),
    FYBER("FYBER-",22)
    ;


    private String vendorName;
    private int vendorCode;

    AdVendor(String vendorName,int vendorCode)
    {
        this.vendorName = vendorName;
        this.vendorCode = vendorCode;
    }

    public String getVendorName() {
        return vendorName;
    }

    /**
     * Changing a name or code alters the shared constant, so every later lookup in AdUnitEntry
     * sees the new value.
     */
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public int getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(int vendorCode) {
        this.vendorCode = vendorCode;
    }
}
