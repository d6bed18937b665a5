/*
 * Builds the AdMob AdError objects the AppLovin custom event reports. Its own failures (a missing
 * ad unit id, a missing activity or a free-text message) use fixed codes in the custom event's
 * domain, and SDK failures use the error enum's ordinal in a separate SDK domain.
 */
package com.common.android.mkcustomevent;

import com.common.android.base.CustomEventErrorCode;
import com.google.android.gms.ads.AdError;

/**
 * The AdMob errors of the Applovin custom event.
 */
public final class ApplovinCustomEventError {
    private static final String CUSTOM_EVENT_ERROR_DOMAIN = "com.common.android.mkcustomevent.applovin";
    private static final String SDK_ERROR_DOMAIN = "com.common.android.mkcustomevent.applovin.sdk";

    public static final int ERROR_WITH_MESSAGE = 99;
    public static final int ERROR_NO_AD_UNIT_ID = 101;
    public static final int ERROR_NO_ACTIVITY_CONTEXT = 103;

    private ApplovinCustomEventError() {
    }

    public static AdError createCustomEventNoAdIdError() {
        return new AdError(ERROR_NO_AD_UNIT_ID, "Ad unit id is empty", CUSTOM_EVENT_ERROR_DOMAIN);
    }

    public static AdError createCustomEventNoActivityContextError() {
        return new AdError(ERROR_NO_ACTIVITY_CONTEXT, "An activity context is required", CUSTOM_EVENT_ERROR_DOMAIN);
    }

    // UNKNOWN 0, BAD_REQUEST 1, NETWORK_ERROR 2, NO_INVENTORY 3
    public static AdError createCustomEventMediationSdkError(CustomEventErrorCode errorCode) {
        // The code is the ordinal, so reordering CustomEventErrorCode changes the numbers AdMob
        // receives; the message is the enum's toString.
        return new AdError(errorCode.ordinal(), errorCode.toString(), SDK_ERROR_DOMAIN);
    }

    public static AdError createCustomEventWithError(String errorMsg) {
        return new AdError(ERROR_WITH_MESSAGE, errorMsg, CUSTOM_EVENT_ERROR_DOMAIN);
    }
}
