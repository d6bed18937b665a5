/*
 * Wraps a billing response code. Only code 0 counts as success.
 */
package com.common.android.iap;

/** 支付操作的结果: 返回码 */
public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
