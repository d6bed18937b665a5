/*
 * Receives a billing response code and the purchases a query returned.
 */
package com.common.android.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** 查询购买记录的结果 */
public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(int responseCode, List<Purchase> purchases);
}
