/*
 * Declares the empty public class IabHelper, with no fields or methods.
 */
package com.common.android.iap_gp_v5;

public class IabHelper {
  
}
