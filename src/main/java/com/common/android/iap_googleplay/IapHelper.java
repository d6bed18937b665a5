/*
 * Declares the empty public class IapHelper, with no fields or methods.
 */
package com.common.android.iap_googleplay;

public class IapHelper {
}
