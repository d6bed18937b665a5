/*
 * Categories for custom event failures: unknown, bad request, network error or no inventory.
 */
package com.common.android.base;

public enum CustomEventErrorCode {
    UNKNOWN,

    BAD_REQUEST,

    NETWORK_ERROR,

    NO_INVENTORY
}
