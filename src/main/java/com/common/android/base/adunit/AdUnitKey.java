/*
 * Display-name keys for ad unit slots, split into phone and tablet variants of interstitial,
 * rewarded, banner and house interstitial formats.
 */
package com.common.android.base.adunit;

public class AdUnitKey {
    // AdUnit keys
    public final static String PHONE_FULL_SCREEN_KEY = "Phone Interstitial";
    public final static String PHONE_REWARD_KEY = "Phone Rewarded";
    public final static String PHONE_BANNER_KEY = "Phone Banner";
    public final static String PHONE_HOUSE_FULL_SCREEN_KEY = "Phone House Interstitial";
    /**
     * Tablet keys use the "Pad" prefix where phone keys use "Phone".
     */
    public final static String TABLET_FULL_SCREEN_KEY = "Pad Interstitial";
    public final static String TABLET_REWARD_KEY = "Pad Rewarded";
    public final static String TABLET_BANNER_KEY = "Pad Banner";
    public final static String TABLET_HOUSE_FULL_SCREEN_KEY = "Pad House Interstitial";
}
