/*
 * Mutable settings for one ad unit: app id, unit and slot ids, vendor and adapter class names,
 * plus flags for full-screen, reward and Amazon APS support. Values come from the four-argument
 * constructor, the setters, or the Builder, which fills one config through those same setters.
 */
package com.common.android.base.adunit;

public class AdUnitConfig {
    private String appId;
    private String adUnit;
    private String adSlot;
    private String adVendorName;
    private String adapterClassName;
    /**
     * All three flags stay false unless a setter or the Builder changes them.
     */
    private boolean bFullScreenAd = false;
    private boolean bRewardAd = false;
    private boolean bSupportAmazonAps = false;

    public AdUnitConfig () {}

    /**
     * Leaves the vendor name null and every flag false.
     */
    public AdUnitConfig(String appId, String adUnit, String adSlot, String adapterClassName) {
        this.appId = appId;
        this.adUnit = adUnit;
        this.adSlot = adSlot;
        this.adapterClassName = adapterClassName;
    }

    public static class Builder {
        /**
         * The builder owns a single config, and build returns that same object rather than a copy,
         * so setter calls on the builder after build still change the returned config, and each
         * build call returns the same instance.
         */
        private AdUnitConfig config = new AdUnitConfig();

        public Builder setAppId(String appId) {
            config.setAppId(appId);
            return this;
        }

        public Builder setAdUnit(String adUnit) {
            config.setAdUnit(adUnit);
            return this;
        }

        public Builder setAdSlot(String adSlot) {
            config.setAdSlot(adSlot);
            return this;
        }

        public Builder setAdVendorName(String adVendorName) {
            config.setAdVendorName(adVendorName);
            return this;
        }

        public Builder setAdapterClassName(String adapterClassName) {
            config.setAdapterClassName(adapterClassName);
            return this;
        }

        public Builder setIsRewardAd(boolean isRewardAd) {
            config.setIsRewardAd(isRewardAd);
            return this;
        }

        public Builder setIsFullScreenAd(boolean isFullScreenAd) {
            config.setIsFullScreenAd(isFullScreenAd);
            return this;
        }

        /**
         * The APS-wrapper argument sets the Amazon APS support flag.
         */
        public Builder setSupportAmazonAps(boolean isSupportApsWrapper) {
            config.setSupportAmazonAps(isSupportApsWrapper);
            return this;
        }

        // build
        public AdUnitConfig build() {
            return config;
        }
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public void setAdapterClassName(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdVendorName() {
        return adVendorName;
    }

    public void setAdVendorName(String adVendorName) {
        this.adVendorName = adVendorName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    public boolean isFullScreenAd() {
        return bFullScreenAd;
    }

    public void setIsFullScreenAd(boolean bFullScreenAd) {
        this.bFullScreenAd = bFullScreenAd;
    }

    public boolean isRewardAd() {
        return bRewardAd;
    }

    public void setIsRewardAd(boolean bRewardAd) {
        this.bRewardAd = bRewardAd;
    }

    public boolean isSupportAmazonAps() {
        return bSupportAmazonAps;
    }

    public void setSupportAmazonAps(boolean bSupportApsWrapper) {
        this.bSupportAmazonAps = bSupportApsWrapper;
    }
}
