/*
 * Receives subscription query results per prefix, or an unexpected failure.
 */
package com.common.android.iap;

/** 订阅查询的结果 */
public interface SubsQueryListener {
    void onUnkownException();

    void onQuerySuccess(String skuPrefix, String validSkuID, boolean isValid);
}
