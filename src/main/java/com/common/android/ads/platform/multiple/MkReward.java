/*
 * Declares an empty public class with no fields or methods.
 */
package com.common.android.ads.platform.multiple;

public class MkReward {
}
