/*
 * AdUnitEntry subclass that keeps its own vendor, an app id and a list of ad unit entries.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardAdUnitEntry extends AdUnitEntry {
    private AdVendor vendor = null;
    private String appId = null;
    /**
     * getAdUnits returns this list itself, so callers see and change the same instance.
     */
    private List<AdUnitEntry> adUnits = new ArrayList<>();

    @Override
    public AdVendor getVendor() {
        return vendor;
    }

    @Override
    public void setVendor(AdVendor vendor) {
        this.vendor = vendor;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Null or empty values are ignored, so a previously set app id is kept.
     */
    public void setAppId(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        this.appId = appId;
    }

    public List<AdUnitEntry> getAdUnits() {
        return adUnits;
    }

    public void addAdUnits(String adUnit) {
    }

    /**
     * True when any entry in adUnits has an ad unit id equal to the given string.
     */
    private boolean exsits(String adUnit) {
        for (AdUnitEntry entry : adUnits) {
            if (entry.getAdUnitId() != null && entry.getAdUnitId().equals(adUnit)) {
                return true;
            }
        }
        return false;
    }

}
