// Stand-in for Google Play Billing's BillingClient: an unpaid store kept in the process.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // the store's catalogue: product id -> details
    private static final Map<String, ProductDetails> catalogue = new ConcurrentHashMap<>();
    private static volatile boolean payNext;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Puts a product on the store's catalogue (called by a test or the example). */
    public static void addProduct(String productId, String productType, String title, String description,
                                  long priceAmountMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, productType, title, description, priceAmountMicros, currencyCode));
    }

    /** Called by a test only: the account pays for the next billing flow, which then ends with a purchase. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The call is ignored here, while Play Billing's build rejects a client that did not
         * enable pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This stub reports OK without binding to the Play Store service, so
        // onBillingServiceDisconnected is never called.
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No payment sheet is shown. Unless payNextPurchase was called, the flow ends as a user
        // cancel, and the flag covers one flow only.
        if (!payNext) {
            // the user leaves the payment sheet without paying
            handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        payNext = false;
        if (params.subscriptionUpdateParams != null) {
            owned.removeIf(p -> p.getPurchaseToken().equals(params.subscriptionUpdateParams.oldPurchaseToken));
        }
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + token).put("packageName", context.getPackageName())
                    .put("productId", params.productDetailsParamsList.get(0).productDetails.getProductId())
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.add(purchase);
            handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            ProductDetails details = catalogue.get(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(params.productType)) {
                found.add(purchase);
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }
}
