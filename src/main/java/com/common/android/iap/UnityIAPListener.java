/*
 * Purchase callbacks, with begin and end around a purchase, results per sku id, and query and
 * restore results as sku lists.
 */
package com.common.android.iap;

import java.util.List;

/** 发给 Unity 的支付回调 */
public interface UnityIAPListener {
    void OnPurchaseSuccess(String skuId);

    void OnPurchaseFailed(String skuId, int responseIndex);

    void OnPurchaseBegin();

    void OnPurchaseEnd();

    void OnQuerySuccess(List<String> skuList);

    void OnRestoreFailed(String skuId);

    void OnRestoreSuccess(String skuId);

    void OnNoRestore(String msg);

    void OnRestoreQuerrySuccess(List<String> skuList);
}
