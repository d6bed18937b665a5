package com.common.android.ads;

/**
 * 广告错误码 (toString() 传给 native 层)
 */
public enum AdsErrorCode {
    NETWORK_NO_FILL
}
