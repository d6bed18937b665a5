package com.common.android.base.callback;

import com.common.android.base.adunit.AdCloseType;

/**
 * Ads plugin callback listener
 */
public interface MkAdPluginListener {

    /**
     * Called before an ads plugin starts loading.
     */
    void onAdPluginBeforeToLoad();

    /**
     * Ads Plugin Failed to Load
     * @param error Error Message
     */
    void onAdPluginFailedToLoad(String error);

    /**
     * Ads Plugin Loaded
     */
    void onAdPluginLoaded();

    /**
     * Ads Plugin Opened
     */
    void onAdPluginOpened();

    /**
     * Ads Plugin Opening Failed
     * @param error Error Message
     */
    void onAdPluginOpenFailed(String error);

    /**
     * Ads Plugin Closed
     * @param closeType Closed Type
     * @param adPlugin Ads ModulePlugin
     */
    void onAdPluginClosed(AdCloseType closeType, String... adPlugin);

    /**
     * Ads Plugin Clicked
     */
    void onAdPluginClicked();
}
