/*
 * String identifiers for the supported ad mediation providers.
 */
package com.common.android.base;

public final class MkMediationProvider {
    public static final String ADMOB = "admob";
    public static final String MOPUB = "mopub";
    public static final String MAX = "max";
}
