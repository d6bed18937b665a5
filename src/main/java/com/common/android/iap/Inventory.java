/*
 * Holds purchases in the order they were added and product details keyed by product id. A second
 * detail with the same id replaces the first.
 */
package com.common.android.iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 购买记录和商品详情的集合 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    public void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public void addProductDetails(ProductDetails productDetails) {
        productDetailsMap.put(productDetails.getProductId(), productDetails);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(purchases);
    }
}
