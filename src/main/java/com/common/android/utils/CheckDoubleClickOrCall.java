/*
 * Tells whether a call follows the previous one within intervalMs; the first call never counts,
 * and every call resets the shared timestamp.
 */
package com.common.android.utils;

import android.os.SystemClock;

public class CheckDoubleClickOrCall {

    private static long lastCallTime = 0;

    public static synchronized boolean isFastDoubleClickOrCall(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        boolean isFast = lastCallTime != 0 && now - lastCallTime < intervalMs;
        lastCallTime = now;
        return isFast;
    }
}
