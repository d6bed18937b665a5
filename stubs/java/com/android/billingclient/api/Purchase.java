// Stand-in for Google Play Billing's Purchase: fields named like the keys of the purchase JSON, so Gson reads it back.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private String productId;
    private String purchaseToken;
    private int purchaseState;
    boolean acknowledged;
    private transient String originalJson;
    private transient String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.productId = json.optString("productId");
        this.purchaseToken = json.optString("purchaseToken");
        this.purchaseState = json.optInt("purchaseState");
        this.acknowledged = json.optBoolean("acknowledged");
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    // the JSON's state 0 is purchased
    public int getPurchaseState() {
        // Any other state gives 0 here, the pending one included, while Play Billing maps a
        // pending purchase to PENDING.
        return purchaseState == 0 ? PurchaseState.PURCHASED : 0;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
