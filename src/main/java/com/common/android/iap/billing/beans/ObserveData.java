/*
 * Immutable holder made once per billing result; isSuccess compares the code with 0, the billing
 * library's OK code, and the constructor swaps a null purchase list for a new empty one, so
 * readers need no null check.
 */
package com.common.android.iap.billing.beans;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/** 发到 LiveData 的支付结果: 返回码和购买列表 (不为 null) */
public class ObserveData {
    private final int responseCode;
    private final List<Purchase> purchaseList;

    public ObserveData(int responseCode, List<Purchase> purchaseList) {
        this.responseCode = responseCode;
        this.purchaseList = purchaseList == null ? new ArrayList<>() : purchaseList;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
