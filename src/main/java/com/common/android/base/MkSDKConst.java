/*
 * Integer codes for the three SDK initialization states stored in the status map.
 */
package com.common.android.base;

/**
 * not init, initializing, initialized
 */
public class MkSDKConst {
    public static final int UNINITIALIZED = 0;
    public static final int INITIALIZING = 1;
    public static final int INITIALIZED = 2;
}
