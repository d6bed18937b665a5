/*
 * Singleton around the Play BillingClient that starts its connection as soon as it is built. The
 * setup result is stored and passed to the setup listener, either immediately or when it arrives.
 * configProductIds fills the product-details map that savePurchase stores next to each purchase.
 * onPurchasesUpdated keeps PURCHASED purchases that pass the optional signature check, writes them
 * to PurchaseDatabase, acknowledges them, and posts them to purchases. Purchase queries post to
 * queriedPurchases or queriedSubscriptions, and the subscription list they store is what
 * getOldPurchase searches.
 */
package com.common.android.iap.billing;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.android.iap.IabResult;
import com.common.android.iap.OnCustomIabSetupFinishedListener;
import com.common.android.iap.QueryInventoryFinishedListener;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.utils.TLog;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 持有 BillingClient 的单例: 连接 Google Play, 查询商品和购买, 确认购买并写入 PurchaseDatabase.
 * 结果以 ObserveData 发到 LiveData, 新的观察者收不到之前的结果
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "BillingClientLifecycle";
    /**
     * Platform id written with each purchase record in the database.
     */
    public static final int PLATFORM_GOOGLE_PLAY = 32;

    private static BillingClientLifecycle instance;

    /**
     * Results of onPurchasesUpdated, carrying only the purchases that were saved.
     */
    public final EventLiveData purchases = new EventLiveData();
    /**
     * Results of queryPurchasesAsync for any type other than SUBS.
     */
    public final EventLiveData queriedPurchases = new EventLiveData();
    /**
     * Results of queryPurchasesAsync for SUBS.
     */
    public final EventLiveData queriedSubscriptions = new EventLiveData();

    private final BillingClient billingClient;
    private final PurchaseDatabase purchaseDatabase;
    /**
     * Concurrent because async query callbacks fill it. Inapp and subs details share the one map.
     */
    private final Map<String, ProductDetails> productDetailsMap = new ConcurrentHashMap<>();
    /**
     * Empty until the first SUBS query, and replaced by each later one. Until then getOldPurchase
     * returns null.
     */
    private List<Purchase> subscriptions = new ArrayList<>();
    /**
     * Null until the first setup callback. Each later callback overwrites it.
     */
    private IabResult setupResult;
    private OnCustomIabSetupFinishedListener setupListener;
    private String publicKey;

    private BillingClientLifecycle(Application application) {
        purchaseDatabase = PurchaseDatabase.getInstance(application);
        // The client reports flow results to this object's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    public static synchronized BillingClientLifecycle getInstance(Application application) {
        // Returns null when no instance exists yet and application is null.
        if (instance == null && application != null) {
            instance = new BillingClientLifecycle(application);
        }
        return instance;
    }

    /**
     * 设置连接结果的监听, 连接已结束时马上回调
     */
    public void setOnIabSetupFinishedListener(OnCustomIabSetupFinishedListener listener) {
        // Only one listener is kept, so a new one replaces the old. If setup already finished, the
        // stored result is delivered right away.
        setupListener = listener;
        if (listener != null && setupResult != null) {
            listener.onIabSetupFinished(setupResult);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        TLog.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
        setupResult = new IabResult(billingResult.getResponseCode());
        if (setupListener != null) {
            setupListener.onIabSetupFinished(setupResult);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. Nothing in this class restarts the connection, and setupResult keeps its last
        // value.
        TLog.w(TAG, "onBillingServiceDisconnected");
    }

    public void setPublicKey(String key) {
        publicKey = key;
    }

    /**
     * 配置商品 {"inapp":["id",...],"subs":["id",...]}, 并查询它们的 ProductDetails
     */
    public void configProductIds(String json) {
        try {
            JSONObject config = new JSONObject(json);
            // One details query runs per product type that has ids. A missing or empty array is
            // skipped.
            for (String type : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
                JSONArray ids = config.optJSONArray(type);
                if (ids == null || ids.length() == 0) {
                    continue;
                }
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (int i = 0; i < ids.length(); i++) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(ids.getString(i)).setProductType(type).build());
                }
                // Asynchronous, so getProductDetails and savePurchase see null for a product until
                // its details arrive.
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (billingResult, list) -> {
                            TLog.d(TAG, "onProductDetailsResponse: " + billingResult.getResponseCode() + ", " + list.size() + " " + type);
                            for (ProductDetails details : list) {
                                productDetailsMap.put(details.getProductId(), details);
                            }
                        });
            }
        } catch (JSONException e) {
            TLog.e(TAG, "configProductIds: " + e.getMessage());
        }
    }

    public ProductDetails getProductDetails(String productId) {
        return productDetailsMap.get(productId);
    }

    /**
     * 价格最低的订阅优惠; 没有订阅优惠时 (inapp) 为 null
     */
    public String leastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> offers) {
        String offerToken = null;
        // Starts at Long.MAX_VALUE so the first phase always wins. The strict comparison keeps the
        // earlier offer on a tie. For example, offers with phases of 0 and 4990000 micros return
        // the token of the offer holding the 0 phase.
        long leastPrice = Long.MAX_VALUE;
        if (offers != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() < leastPrice) {
                        leastPrice = phase.getPriceAmountMicros();
                        offerToken = offer.getOfferToken();
                    }
                }
            }
        }
        return offerToken;
    }

    /**
     * 要被 newSku 替换的订阅: 同一组 (最后一个 "." 之前相同) 的另一个有效订阅
     */
    public Purchase getOldPurchase(String newSku) {
        for (Purchase purchase : subscriptions) {
            // Only the first product of each purchase is compared.
            String sku = purchase.getProducts().get(0);
            // Group example: "a.sub.monthly" and "a.sub.yearly" both give "a.sub", so the second
            // replaces the first. A sku without a dot gives "", so two dotless skus count as one
            // group.
            if (!sku.equals(newSku) && group(sku).equals(group(newSku))) {
                return purchase;
            }
        }
        return null;
    }

    private static String group(String sku) {
        return sku.substring(0, Math.max(0, sku.lastIndexOf('.')));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        TLog.d(TAG, "launchBillingFlow: " + billingResult.getResponseCode());
        return billingResult;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        TLog.d(TAG, "onPurchasesUpdated: " + responseCode);
        List<Purchase> bought = new ArrayList<>();
        // A non-OK code, such as 1 for user canceled, posts an empty list with that code.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                // Pending purchases and purchases that fail the signature check are neither saved
                // nor posted.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                    savePurchase(purchase);
                    bought.add(purchase);
                }
            }
        }
        // Posted even when the list is empty, so observers still see the response code.
        purchases.postValue(new ObserveData(responseCode, bought));
    }

    // 写入本地数据库, 并向 Google Play 确认 (不确认的购买会被退款)
    private void savePurchase(Purchase purchase) {
        // Only the first product id is stored.
        String productId = purchase.getProducts().get(0);
        ProductDetails details = productDetailsMap.get(productId);
        // The details JSON is null when the product's details have not loaded.
        purchaseDatabase.updatePurchasedItem(PLATFORM_GOOGLE_PLAY, productId, purchase.getOriginalJson(),
                details == null ? null : new Gson().toJson(details));
        // Only purchases not yet acknowledged are sent, and the acknowledge result is only logged.
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    result -> TLog.d(TAG, "acknowledgePurchase " + productId + ": " + result.getResponseCode()));
        }
    }

    // 设置了公钥时校验购买的签名 (SHA1withRSA)
    private boolean isSignatureValid(Purchase purchase) {
        if (TextUtils.isEmpty(publicKey)) {
            // With no key set, every purchase is accepted.
            return true;
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // Verifies the purchase's original JSON bytes against its base64-decoded signature,
            // using the base64 X.509 public key.
            signature.update(purchase.getOriginalJson().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            TLog.e(TAG, "signature check failed: " + e);
            // Any exception, such as a malformed key or signature, counts as invalid.
            return false;
        }
    }

    /**
     * 查询 Google Play 上的购买 ("inapp"/"subs"), 结果发到 queriedPurchases / queriedSubscriptions
     */
    public void queryPurchasesAsync(String productType) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (billingResult, list) -> {
                    TLog.d(TAG, "onQueryPurchasesResponse " + productType + ": " + billingResult.getResponseCode());
                    ObserveData data = new ObserveData(billingResult.getResponseCode(), list);
                    if (BillingClient.ProductType.SUBS.equals(productType)) {
                        // The subscriptions are stored before posting, so observers reacting to
                        // the post already see them in getOldPurchase.
                        subscriptions = data.getPurchaseList();
                        queriedSubscriptions.postValue(data);
                    } else {
                        // Any type other than SUBS goes here.
                        queriedPurchases.postValue(data);
                    }
                });
    }

    public void queryPurchasesAsyncForRestore(QueryInventoryFinishedListener listener) {
        // Always queries INAPP and answers the listener directly, not through LiveData.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> listener.onQueryInventoryFinished(billingResult.getResponseCode(), list));
    }

    /**
     * 消耗所有已购买的 inapp 商品, 并删除本地记录
     */
    public void queryPurchasesAsyncForConsume() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    // Each purchase is consumed on its own. Its local record is deleted only when
                    // that consume returns OK.
                    for (Purchase purchase : list) {
                        String productId = purchase.getProducts().get(0);
                        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                (result, token) -> {
                                    TLog.d(TAG, "consume " + productId + ": " + result.getResponseCode());
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        purchaseDatabase.deletedPurchasedItem(productId);
                                    }
                                });
                    }
                });
    }

    public void queryPurchasedItemFromLocalDB(PurchaseDatabase.SQLiteQueryListener listener) {
        purchaseDatabase.queryAllPurchasedItems(listener);
    }

    /**
     * 只把观察开始后的结果发给观察者, 不重发之前的结果
     */
    public static class EventLiveData extends MutableLiveData<ObserveData> {
        /**
         * Counts every setValue call. LiveData.postValue ends in setValue on the main thread, so
         * posts count too.
         */
        private int version;

        @Override
        public void observe(LifecycleOwner owner, Observer<? super ObserveData> observer) {
            // The version is captured at subscribe time. The value LiveData replays when the
            // observer becomes active still equals it and is skipped. For example, with version 3
            // at observe time, the replay of value 3 is dropped and the next post, version 4, is
            // delivered.
            final int seen = version;
            // The caller's observer is wrapped. observeForever is not overridden, so observers
            // added that way also get the replayed value.
            super.observe(owner, data -> {
                if (version > seen) {
                    observer.onChanged(data);
                }
            });
        }

        @Override
        public void setValue(ObserveData value) {
            // The version is raised before super.setValue dispatches, so wrappers compare against
            // the new version during that dispatch.
            version++;
            super.setValue(value);
        }
    }
}
