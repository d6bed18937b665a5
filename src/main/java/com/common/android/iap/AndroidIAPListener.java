/*
 * Callbacks for purchase results per sku id, restore results as sku lists or messages, and
 * subscription validity per sku prefix.
 */
package com.common.android.iap;

import java.util.List;

/** 原生 Android 应用的支付回调 */
public interface AndroidIAPListener {
    void OnPurchaseSuccess(String skuId);

    void OnPurchaseFailed(String skuId, int responseIndex);

    void OnRestoreFailed(String msg);

    void OnRestoreQuerrySuccess(List<String> skuList);

    void OnNoRestore(String msg);

    void onSubscriptionValid(String skuPrefix);

    void onSubscriptionInvalid(String skuPrefix);
}
