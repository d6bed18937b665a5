/*
 * Connects an in-app billing helper (BillingClientLifecycle, built on Google Play Billing) to
 * three front ends: Cocos2d-x through JNI native methods, Unity through JSON messages sent by a
 * UnityMessageListener, and a plain Android listener. Public entry points check that setup
 * succeeded and product ids were configured. They then read the local purchase database or
 * register a LiveData observer on the main activity, and ask the helper to query purchases or
 * launch a billing flow. Results arrive in those observers and pass through the private native*
 * dispatch methods, which pick the front end with AppPlateform. The expected order is: set
 * platformCode, call initIAP, wait for the setup callback, then call configSkus before any
 * purchase or query.
 */
package com.common.android.iap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.application.BaseApplication;
import com.common.android.iap.billing.BillingClientLifecycle;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.iap_gp_v5.IabHelper;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own UnityIAPListener. The constructor stores the new object in a static field, so
 * getInstance returns the most recently constructed helper until destory clears it.
 */
public class SSCIAPHelper implements UnityIAPListener {
    private static final String TAG = "SSCIAPHelper";
    /**
     * Every Google Play branch compares against this static code. It must be set to
     * BillingClientLifecycle.PLATFORM_GOOGLE_PLAY before initIAP, otherwise most methods do
     * nothing and mGpBillingHelper stays null.
     */
    public static int platformCode;
    public static final String SKU_TYPE_UNMANAGE = "Unmanaged";
    public static final String SKU_TYPE_MANAGE = "Managed";


    /**
     * Compared with ProductDetails.getProductType() to tell one-time products from subscriptions,
     * and passed to queryFromServer to choose which purchases the helper fetches.
     */
    public static final String FLOW_TYPE_INAPP = "inapp";
    public static final String FLOW_TYPE_SUBS = "subs";

    private static SSCIAPHelper instance = null;
    private boolean mIsDebugMode;
    /**
     * Gates nativeFinalize and NativeSetupFinished, so the native side is only called once this is
     * true; initIAP sets it to false.
     */
    private boolean mBNativeInited;
    private String gameObjName;
    private OnConsumeFinishedListener consumeListener;
    private QueryInventoryFinishedListener queryListener;
    private OnIabPurchaseFinishedListener purchaseListener;
    private AndroidIAPListener androidIapListener;
    private UnityMessageListener unityMessageListener;
    /**
     * queryNative is set by onQuery_Native and cleared by nativeQueryFailed and
     * nativeQuerySuccess. Each native query therefore reports at most one result, and queries
     * started directly through onQuery do not reach the engines.
     */
    private boolean consumeNative, queryNative, purchaseNative;
    /**
     * Sku of the latest purchaseOrSubscription call. Failure callbacks report this value rather
     * than a sku taken from the billing result, so with overlapping purchases the newest key is
     * reported.
     */
    private String lastPurchaseKey;
    private OnCustomIabSetupFinishedListener customSetupListener;
    /**
     * Installed on the billing helper by initIAP. It records whether setup succeeded (this feeds
     * isBillingAvailable), then forwards the result to the caller's listener, and finally to
     * native code when that side is initialised.
     */
    private OnCustomIabSetupFinishedListener internalSetupListener = new OnCustomIabSetupFinishedListener() {

        @Override
        public void onIabSetupFinished(IabResult result) {
            setupPrepared = result.isSuccess();
            if (customSetupListener != null) {
                customSetupListener.onIabSetupFinished(result);
            }
            if(mBNativeInited){
                NativeSetupFinished(result.isSuccess());
            }
        }
    };

    /**
     * Maps each requested sku to the flow type passed to purchaseOrSubscription; a later request
     * for the same sku overwrites the entry.
     */
    private Map<String, String> cacheSkus = new HashMap<>();

    /**
     * Created by initIAP only on Google Play. Most methods dereference it without a null check, so
     * initIAP must run before them.
     */
    public BillingClientLifecycle mGpBillingHelper;
    public IabHelper mHelper;
    private boolean setupPrepared = false;

    private UnityIAPListener unityIAPListener;
    /**
     * Set only by configSkus. Together with setupPrepared it forms isBillingAvailable, so
     * purchases and queries fail with code 11 until product ids have been configured.
     */
    private boolean bBillingAvailable = false;
    private boolean bAlphaTesting = false;
    private boolean bRestoreOrQuerry = true;
    /**
     * Holds the first non-empty JSON passed to configSkus. Later calls are compared with this
     * first value, not with the most recent one.
     */
    private String lastIapJsonForInit=null;
    private native void nativeInit();
    private native void nativeFinalize();

    /**
     * Registers the new object as the static instance and as its own Unity listener. Unity
     * callbacks therefore become JSON messages unless setUnityIAPListener installs another
     * listener.
     */
    public SSCIAPHelper(Context context) {
        instance = this;
        setUnityIAPListener(this);
    }


    public static SSCIAPHelper getInstance() {
        return instance;
    }

    /**
     * 对象销毁时调用
     */
    public void destory() {
        // Native cleanup only runs when the native side was marked initialised. The static
        // instance is cleared afterwards, so getInstance returns null from then on.
        if (mBNativeInited) {
            nativeFinalize();
        }
        instance = null;
    }

    public void onStartSetupBilling() {
    }

    /**
     * 查询失败的返回结果
     * @param responseCode
     */
    private void nativeQueryFailed(int responseCode) {
        TLog.d(TAG, "nativeQueryFailed called");
        if (queryNative) {
            if (AppPlateform.isCocos2dx()) {
                queryFailed(responseCode);
            }else if(AppPlateform.isUnity3D() && unityMessageListener != null) {
                if (unityIAPListener != null) {
                    unityIAPListener.OnRestoreFailed(ResponseCode.getMessage(responseCode));
                }
            }else if(AppPlateform.isAndroid() && getAndroidIapListener() != null) {
                getAndroidIapListener().OnRestoreFailed(ResponseCode.getMessage(responseCode));
            }
            queryNative = false;
        }
    }

    /**查询成功返回结果
     * @param skuArray
     */
    private void nativeQuerySuccess(String[] skuArray) {
        TLog.d(TAG, "nativeQuerySuccess called");
        // Nothing is sent unless the query came through onQuery_Native. The flag is cleared at the
        // end, whichever branch ran.
        if (queryNative) {
            if (AppPlateform.isCocos2dx()) {
                querySuccess(skuArray);
            }else if(AppPlateform.isUnity3D() && unityMessageListener != null) {
                // For Unity and Android, a null array means no restore and a non-empty array means
                // success. An empty but non-null array sends nothing. Cocos2d-x receives the array
                // as it is, including null.
                if (null != skuArray) {
                    List<String> skus = Arrays.asList(skuArray);
                    if (!skus.isEmpty()) {
                        if (unityIAPListener != null) {
                            unityIAPListener.OnRestoreQuerrySuccess(skus);
                        }
                    }
                } else {
                    if (unityIAPListener != null) {
                        unityIAPListener.OnNoRestore(null);
                    }
                }
            }else if(AppPlateform.isAndroid() && getAndroidIapListener() != null) {
                if (null != skuArray) {
                    List<String> skus = Arrays.asList(skuArray);
                    if (!skus.isEmpty()) {
                        getAndroidIapListener().OnRestoreQuerrySuccess(skus);
                    }
                } else {
                    getAndroidIapListener().OnNoRestore(null);
                }
            }
            queryNative = false;
        }
    }

    /**
     * 设置购买或订阅开始的状态
     */
    private void nativePurchaseBegin() {
        TLog.d(TAG, "nativePurchaseBegin called");
        // Only Unity gets a purchase-begin event. The Cocos2d-x and Android branches take no
        // action.
        if (AppPlateform.isCocos2dx()) {
            //TODO :What should be done when  cocos2dx purchasing starts ?
        } else if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            if (unityIAPListener != null) {
                unityIAPListener.OnPurchaseBegin();
            }
        } else if (AppPlateform.isAndroid()) {
            if (getAndroidIapListener() != null) {
                //TODO :What should be done  for android native Activity when  purchasing starts ?
            }
        }
    }

    /**
     * 设置购买或订阅结束的状态
     */
    private void nativePurchaseEnd() {
        TLog.d(TAG, "nativePurchaseEnd called");
        if (AppPlateform.isCocos2dx()) {
            //TODO :What should be done when  cocos2dx purchasing ends ?
        } else if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            if (unityIAPListener != null) {
                unityIAPListener.OnPurchaseEnd();
            }
        } else if (AppPlateform.isAndroid()) {
            if (getAndroidIapListener() != null) {
                //TODO :What should be done  for android native Activity when  purchasing ends ?
            }
        }
    }

    /**
     * 购买或订阅成功
     * @param sku
     */
    private void nativePurchaseSuccess(String sku) {
        TLog.d(TAG, "nativePurchaseSuccess called, sku = " + sku);
        if (AppPlateform.isCocos2dx()) {
            purchaseSuccess(sku);
        } else if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            if (unityIAPListener != null) {
                unityIAPListener.OnPurchaseSuccess(sku);
            }
        } else if (AppPlateform.isAndroid() && getAndroidIapListener() != null) {
            getAndroidIapListener().OnPurchaseSuccess(sku);
        }
        // The end event follows success so that Unity always sees the request close after the
        // result.
        nativePurchaseEnd();
    }

    /**
     * 购买或订阅失败的返回结果
     */
    private void nativePurchaseFailed(int responseIndex) {
        TLog.d(TAG, "nativePurchaseFailed called");
        if (AppPlateform.isCocos2dx()) {
            // The reported product id is lastPurchaseKey, not a value from the billing result.
            Log.d(TAG, "purchase failed,product_id = " + lastPurchaseKey + ",response_index = " + responseIndex);
            purchaseFailed(lastPurchaseKey, responseIndex);
        } else if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            if (unityIAPListener != null) {
                unityIAPListener.OnPurchaseFailed(lastPurchaseKey, responseIndex);
            }
        } else if (AppPlateform.isAndroid() && getAndroidIapListener() != null) {
            getAndroidIapListener().OnPurchaseFailed(lastPurchaseKey, responseIndex);
        }
        // Failure also closes the request, matching the success path.
        nativePurchaseEnd();
    }


    /**
     * 获取购买记录
     * @param fromLocaldb true:从本地数据库获取，false:从服务器获取
     * @param listener
     */
    public void onQuery(boolean fromLocaldb, QueryInventoryFinishedListener listener) {

        queryListener = listener;

        // The caller's listener is only called on this early-failure path, with code 11 and a null
        // inventory. The same code goes to the engine dispatch.
        if(!isBillingAvailable()){
            if (queryListener != null) {
                queryListener.onQueryInventoryFinished(11, null);
            }
            nativeQueryFailed(11);
            return;
        }

        if (fromLocaldb==true) {

            // The local-database path only runs on Google Play. On any other platform this branch
            // ends with no callback.
            if (platformCode == BillingClientLifecycle.PLATFORM_GOOGLE_PLAY) {
                Context context = CustomActivityManager.getInstance().getApplicationContext();
                if (context == null){return;}

                mGpBillingHelper.queryPurchasedItemFromLocalDB(new PurchaseDatabase.SQLiteQueryListener() {
                    @Override
                    public void onQuerySuccess(Cursor cursor) {
                        TLog.d(TAG, "queryPurchasedItemFromLocalDB Success");
                        Inventory fromLocalDB = new Inventory();

                        // Each cursor row holds a purchase in the "json" column and product
                        // details in the "details" column. Gson fills the billing library classes
                        // straight from that text, and rows with empty columns add nothing.
                        if (null != cursor) {
                            String jsonSkuDetails = "";
                            String jsonOrderDetails = "";

                            while (cursor.moveToNext()) {
                                jsonOrderDetails = cursor.getString(cursor.getColumnIndex("json"));
                                jsonSkuDetails = cursor.getString(cursor.getColumnIndex("details"));

                                Gson gson = new Gson();
                                if (!TextUtils.isEmpty(jsonOrderDetails)) {
                                    Purchase purchase = gson.fromJson(jsonOrderDetails, Purchase.class);
                                    if (null != purchase) {
                                        fromLocalDB.addPurchase(purchase);
                                    }
                                }

                                if (!TextUtils.isEmpty(jsonSkuDetails)) {
                                    ProductDetails productDetails = gson.fromJson(jsonSkuDetails, ProductDetails.class);
                                    if (null != productDetails) {
                                        fromLocalDB.addProductDetails(productDetails);
                                    }
                                }
                            }
                            // The cursor is closed here, after every row has been read, so the
                            // listener owns closing it.
                            cursor.close();
                        }

                        List<Purchase> lstPurchases = fromLocalDB.getAllPurchases();
                        if (lstPurchases.isEmpty()) {
                            TLog.d(TAG, "queryPurchasedItemFromLocalDB: NO purchase records");
                            // The observer is registered before queryFromServer starts the
                            // request, so the LiveData update from that request has a receiver.
                            addObserverForQueriedPurchases();
                            // no local records, fetch purchases from server
                            queryFromServer(FLOW_TYPE_INAPP);
                        } else {
                            TLog.d(TAG, "queryPurchasedItemFromLocalDB: got purchase records, notify unity");
                            // Only the first product id of each local purchase is reported; see
                            // convertInventory.
                            nativeQuerySuccess(convertInventory(lstPurchases));
                        }
                    }

                    @Override
                    public void onQueryFailed() {

                    }
                });
            }

        } else {

            // This branch does not check platformCode. A non-empty list becomes an array of first
            // product ids; an empty or null list reports the callback's response code as a
            // failure.
            mGpBillingHelper.queryPurchasesAsyncForRestore((responseCode, list) -> {
                if (null != list && !list.isEmpty()) {
                    TLog.e(TAG, "mGpBillingHelper.restore:>onQueryInventoryFinished != null");
                    String[] skuArray = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        skuArray[i] = list.get(i).getProducts().get(0);
                    }
                    nativeQuerySuccess(skuArray);
                } else {
                    TLog.e(TAG, "mGpBillingHelper.restore:>onQueryInventoryFinished-->nativePurchaseFailed1");
                    nativeQueryFailed(responseCode);
                }
            });
        }

    }

    /**
     * Registers the subscription-result observer on the UI thread, because LiveData.observe must
     * run on the main thread. The result is handed to dealWithQueriedSubscriptionData. A failed or
     * null update is reported as invalid for every requested prefix.
     */
    private void addObserverForQueriedSubscriptions(SubsQueryListener listener,
                                                    boolean notifyUnity_Android, String... skuPrefixs) {

        if (platformCode == BillingClientLifecycle.PLATFORM_GOOGLE_PLAY) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = CustomActivityManager.getInstance().getMainActivity();
                    // Without a main activity there is no LifecycleOwner to bind to, so no
                    // observer is added and no result is ever reported.
                    if (null == activity) {
                        return;
                    }


                    // Observers already tied to this activity are dropped first. Without this,
                    // each new query would add another observer and one LiveData update would be
                    // handled several times.
                    if (mGpBillingHelper.queriedSubscriptions.hasObservers()) {
                        mGpBillingHelper.queriedSubscriptions.removeObservers((LifecycleOwner) activity);
                    }
                    mGpBillingHelper.queriedSubscriptions.observe((LifecycleOwner) activity, new Observer<ObserveData>() {

                        @Override
                        public void onChanged(ObserveData dataWrapper) {

                            TLog.e(TAG, "mGpBillingHelper.purchases:onChanged");

                            if (null != dataWrapper) {
                                if (dataWrapper.isSuccess()) {

                                    dealWithQueriedSubscriptionData(dataWrapper.getPurchaseList(), listener,  notifyUnity_Android, skuPrefixs);

                                } else {
                                    TLog.e(TAG, "mGpBillingHelper.queriedSubscriptions:onChanged-->nativePurchaseFailed2");
                                    notifySubscriptionQueryFailed(skuPrefixs);
                                }

                            } else {

                                TLog.e(TAG, "mGpBillingHelper.queriedSubscriptions:onChanged-->nativePurchaseFailed3");
                                notifySubscriptionQueryFailed(skuPrefixs);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Same pattern as the subscription observer, but for in-app purchase results. These are
     * reported as query success or failure through nativeQuery*.
     */
    private void addObserverForQueriedPurchases() {

        if (platformCode == BillingClientLifecycle.PLATFORM_GOOGLE_PLAY) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = CustomActivityManager.getInstance().getMainActivity();
                    if (null == activity) {
                        return;
                    }


                    if (mGpBillingHelper.queriedPurchases.hasObservers()) {
                        mGpBillingHelper.queriedPurchases.removeObservers((LifecycleOwner) activity);
                    }
                    mGpBillingHelper.queriedPurchases.observe((LifecycleOwner) activity, new Observer<ObserveData>() {

                        @Override
                        public void onChanged(ObserveData dataWrapper) {

                            TLog.e(TAG, "mGpBillingHelper.purchases:onChanged");

                            if (null != dataWrapper) {
                                if (dataWrapper.isSuccess()) {
                                    List<Purchase> purchaseList = dataWrapper.getPurchaseList();
                                    // A successful update with an empty list counts as a failure
                                    // and reports the wrapper's response code. A null wrapper
                                    // reports code 11.
                                    if (null != purchaseList && !purchaseList.isEmpty()) {
                                        TLog.e(TAG, "mGpBillingHelper.queriedPurchases:onChanged-->purchases != null");
                                        String[] skuArray = new String[purchaseList.size()];
                                        for (int i = 0; i < purchaseList.size(); i++) {
                                            skuArray[i] = purchaseList.get(i).getProducts().get(0);
                                        }
                                        nativeQuerySuccess(skuArray);

                                    } else {
                                        TLog.e(TAG, "mGpBillingHelper.queriedPurchases:onChanged-->nativePurchaseFailed1");
                                        nativeQueryFailed(dataWrapper.getResponseCode());
                                    }

                                } else {
                                    TLog.e(TAG, "mGpBillingHelper.queriedPurchases:onChanged-->nativePurchaseFailed2");
                                    nativeQueryFailed(dataWrapper.getResponseCode());
                                }

                            } else {

                                TLog.e(TAG, "mGpBillingHelper.queriedPurchases:onChanged-->nativePurchaseFailed3");
                                nativeQueryFailed(11);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only starts the request; the answer arrives through whichever LiveData observer was
     * registered beforehand. A missing network is reported through nativeQueryFailed even for
     * subscription queries, so that failure only reaches engines when queryNative is set.
     */
    private void queryFromServer(String FlowType) {

        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null){return;}
        //if the network is unreachable
        if (!Utils.checkNetwork(context)) {
            nativeQueryFailed(11);
            TLog.e(TAG,"没有网络，return！！");
            return;
        }

        mGpBillingHelper.queryPurchasesAsync(FlowType);

    }

    /**
     * Maps each purchase to its first product id. A null list gives null, which nativeQuerySuccess
     * turns into OnNoRestore for Unity and Android. Example: purchases whose product lists are
     * [coins_100] and [vip.monthly] give ["coins_100", "vip.monthly"].
     */
    private String[] convertInventory(List<Purchase> inventory) {
        String[] skuArray = null;
        if (inventory != null) {
            skuArray = new String[inventory.size()];
            for (int i = 0; i < inventory.size(); i++) {
                skuArray[i] = inventory.get(i).getProducts().get(0);
            }

        }
        return skuArray;
    }

    /**
     * 主动购买或订阅的接口
     * @param sku 新的skuID
     * @param flowType inapp 购买 subs 订阅
     * @param lastSku 老的skuID
     */
    public void purchaseOrSubscription(String sku, String flowType, String lastSku) {
        nativePurchaseBegin();
        lastPurchaseKey = sku;
        cacheSkus.put(sku, flowType);
        // Failing here still sends a matching end event, because nativePurchaseFailed calls
        // nativePurchaseEnd.
        if (!(isBillingAvailable())) {
            nativePurchaseFailed(11);
            return;
        }
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null){return;}
        if (Utils.checkNetwork(context)) {

            if (platformCode == BillingClientLifecycle.PLATFORM_GOOGLE_PLAY) {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
                        if(mainActivity == null){
                            return;
                        }

                        // Replaces any earlier purchase observer on this activity, so only the
                        // newest call's sku is matched against incoming purchases.
                        if (mGpBillingHelper.purchases.hasObservers()) {
                            mGpBillingHelper.purchases.removeObservers((LifecycleOwner) mainActivity);
                        }

                        mGpBillingHelper.purchases.observe((LifecycleOwner) mainActivity, new Observer<ObserveData>() {
                            @Override
                            public void onChanged(ObserveData dataWrapper) {
                                TLog.e(TAG, "mGpBillingHelper.purchases:onChanged");
                                // Any purchase update clears the launching flag, whether it
                                // reports success, failure or an unrelated product.
                                InternalInterfaceManager.getInstance().setLaunchBillingFlow(false);//启动 purchases 后，将该值置回初始状态：false
                                if (null != dataWrapper) {
                                    if (dataWrapper.isSuccess()) {
                                        if (null != dataWrapper.getPurchaseList() && !dataWrapper.getPurchaseList().isEmpty()) {
                                            TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->purchases != null");

                                            // Success means some purchase's first product equals
                                            // the requested sku. If the list only holds other
                                            // products, neither success nor failure is reported
                                            // from this update.
                                            for (Purchase info : dataWrapper.getPurchaseList()) {
                                                if (info.getProducts().get(0).equals(sku)) {
                                                    nativePurchaseSuccess(sku);
                                                    return;
                                                }
                                            }

                                        } else {
                                            TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->nativePurchaseFailed1");
                                            nativePurchaseFailed(dataWrapper.getResponseCode());
                                        }

                                    } else {
                                        TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->nativePurchaseFailed2");
                                        nativePurchaseFailed(dataWrapper.getResponseCode());
                                    }

                                } else {
                                    TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->nativePurchaseFailed3");
                                    nativePurchaseFailed(11);
                                }
                            }
                        });

                        // Product details must already be cached by the helper (loaded after
                        // configSkus). A sku it does not know fails with code 11 before any flow
                        // starts.
                        ProductDetails productDetails = mGpBillingHelper.getProductDetails(sku);
                        if (null == productDetails) {
                            Log.e("Billing", "Could not find ProductDetails to make purchase.");
                            nativePurchaseFailed(11);
                            return;
                        }
                        // The helper picks an offer token from the product's subscription offers.
                        String selectedOfferToken = mGpBillingHelper.leastPricedOfferToken(productDetails.getSubscriptionOfferDetails());

                        BillingFlowParams.Builder billingFlowBuilder = BillingFlowParams.newBuilder();

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                Arrays.asList(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                                // for a list of offers that are available to the user
                                                .setOfferToken(selectedOfferToken)
                                                .build()
                                );

                        String productType = productDetails.getProductType();

                        // For a subscription, if the helper holds an earlier purchase for this
                        // sku, its token goes into the update parameters so the new purchase
                        // replaces it. The replace mode value is passed through as it is.
                        if (productType.equals(FLOW_TYPE_SUBS)) {
                            Purchase oldPurchase = mGpBillingHelper.getOldPurchase(sku);
                            if (null != oldPurchase) {
                                String oldToken = oldPurchase.getPurchaseToken();
                                billingFlowBuilder.setSubscriptionUpdateParams(
                                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                .setOldPurchaseToken(oldToken)
                                                .setReplaceProrationMode(5)
                                                .build());
                            }
                        }

                        BillingFlowParams billingFlowParams = billingFlowBuilder.setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        //标记：正在购买product， 防误判
                        InternalInterfaceManager.getInstance().setLaunchBillingFlow(true);
                        AnalyticsCenter.getInstace().sendEvent2Firebase("launchBillingFlow",new Bundle());
                        mGpBillingHelper.launchBillingFlow(mainActivity, billingFlowParams);
                    }
                });
            }
        } else {
            nativePurchaseFailed(11);
        }
    }

    /**
     * Example: "com.game.vip.monthly.1" matches "monthly", and segments are appended until the
     * segment equal to it: "com.", "com.game.", "com.game.vip.". The last dot is then trimmed,
     * giving "com.game.vip". A sku with no period name gives "".
     */
    private String getSubscribeSkuPrefix(String skuID) {
        String period = "";
        String prefix = "";
        if (!TextUtils.isEmpty(skuID)) {
            // Names are tried in this order. "half-yearly" is checked before "yearly" can match a
            // sku that contains both.
            String[] nameArray = new String[]{"weekly", "monthly", "half-yearly", "yearly"};
            List<String> names = Arrays.asList(nameArray);
            for (String name : names) {
                if (skuID.toLowerCase().contains(name)) {
                    period = name;
                    break;
                }
            }
            // no known period name in the sku
            if (TextUtils.isEmpty(period)) {
                return prefix;
            }

            // The period is found by a case-insensitive substring match, but segments are compared
            // exactly. If no segment equals the period (for example "vip.Monthly" or
            // "vip.biweekly"), every segment is appended and the result ends with a dot.
            String[] skuNameArray = skuID.split("\\.");//这里注意点要转义
            for (String item : skuNameArray) {
                if (item.equals(period)) {
                    prefix = prefix.substring(0, prefix.lastIndexOf("."));
                    break;
                }
                prefix += item + ".";
            }
        }

        return prefix;
    }


    /**
     * 引导用户到google play商店进行订阅的取消
     * @param skuID
     */
    public void openGooglePlayStoreToCancelSubscription(String skuID) {

        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (mainActivity == null || TextUtils.isEmpty(skuID)) {
            return;
        }

        try {
            String format = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
            String url = String.format(format, skuID, mainActivity.getPackageName());
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            CustomActivityManager.getInstance().setWillIgnoreResumeFlag(true);

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }

    }

    /**
     * Finds a currently valid subscription in the same family as the requested sku, without
     * notifying engines. If one is valid and the requested sku contains the family prefix, it
     * becomes an upgrade or downgrade from that sku. Otherwise a plain subscription purchase
     * starts. If billing is unavailable, failure is reported with code 11.
     */
    private void subscribe(String sku, String flowType) {
        String subSkuPrefix = getSubscribeSkuPrefix(sku);
        querySubcriptionInfoWithCallback(new SubsQueryListener() {

            @Override
            public void onUnkownException() {
                TLog.d(TAG, "Query Subcription Info with unknown issue: may be no gp account login! ");
                nativePurchaseFailed(11);
            }

            @Override
            public void onQuerySuccess(String skuPrefix, String validSkuID, boolean isValid) {

                // With the prefix "com.game.vip", buying "com.game.vip.yearly" while
                // "com.game.vip.monthly" is valid calls
                // upgradeOrDowngradeSubscription("com.game.vip.monthly", "com.game.vip.yearly").
                if (isValid && sku.contains(skuPrefix)) {//需要进行升级或降级的操作
                    TLog.d(TAG, "Subscription upgrade or downgrade ");
                    upgradeOrDowngradeSubscription(validSkuID, sku);
                } else {//直接订阅
                    TLog.d(TAG, "Subscription directly ");
                    purchaseOrSubscription(sku, flowType, null);
                }
            }
        }, false, subSkuPrefix);
    }

    /**
     * Delegates to purchaseOrSubscription without a previous sku; the result is reported through
     * the engine dispatch methods.
     */
    public void onPurchase(String sku, String flowType, OnIabPurchaseFinishedListener listener) {

        purchaseOrSubscription(sku, flowType, null);
    }

    /**
     * Only takes effect once initIAP has created the billing helper.
     */
    public void setPublicKey(String key) {
        if (mGpBillingHelper != null) {
            mGpBillingHelper.setPublicKey(key);
        } else {
            Log.e(this.getClass().toString(), "mHelper is null!");
        }
    }

    public void onPurchase_Native(String sku, String flowType) {
        onPurchase(sku, flowType, null);
    }

    public void onSbuscription_Native(String sku, String flowType) {
        subscribe(sku, flowType);
    }

    public void onQuery_Native(boolean fromLocalDB) {
        // The flag must be set before onQuery so that its results and early failures are routed to
        // the engines.
        queryNative = true;
        onQuery(fromLocalDB, null);
    }

    /**
     * 升级或降级订阅
     * @param oldSubSkuID
     * @param newSubSkuID
     */
    public void upgradeOrDowngradeSubscription(String oldSubSkuID, String newSubSkuID) {

        if (TextUtils.isEmpty(oldSubSkuID) || TextUtils.isEmpty(newSubSkuID)) {
            return;
        }

        String old_type_prefix = oldSubSkuID.substring(0, oldSubSkuID.lastIndexOf("."));
        String new_type_prefix = newSubSkuID.substring(0, newSubSkuID.lastIndexOf("."));

        if (!old_type_prefix.equals(new_type_prefix)) {
            Log.e(TAG, "upgrade or downgrade the subscription should be among the same type ! ");
            return;
        }

        // The new sku goes through the normal purchase path. The helper's stored old purchase for
        // that sku decides whether update parameters are attached.
        purchaseOrSubscription(newSubSkuID, SKU_TYPE_MANAGE, oldSubSkuID);
    }

    /**
     * Unity receives an empty OnProductsInfos payload, so it can tell failure from a product list.
     * Cocos2d-x and Android only log.
     */
    private void notifyProductInfosQueryFailed() {
        if (AppPlateform.isCocos2dx()) {
            Log.d(TAG, "query products info failed, cocos2dx does not implement!");
        } else if (AppPlateform.isUnity3D()) {
            if (getUnityMessageListener() != null) {
                getUnityMessageListener().sendMessage(getGameObjName(), "OnProductsInfos", "");
            }
        } else if (AppPlateform.isAndroid()) {
            Log.d(TAG, "query products info failed, android native does not implement!");
        }
    }


    /**
     * One prefix gives a flat object {"is_valid":"0","id_prefix":p,"id":""}. Several prefixes give
     * a "subs" array of {"is_valid","id_prefix"} entries plus a top-level "id" of "". Android gets
     * onSubscriptionInvalid once per prefix, and Cocos2d-x gets nothing.
     */
    private void notifySubscriptionQueryFailed(String... skuPrefixs) {
        List<String> itemList = Arrays.asList(skuPrefixs);
        if (AppPlateform.isUnity3D()) {
            JSONObject json = new JSONObject();
            //unity内部单个订阅的处理
            if (itemList.size() == 1) {
                try {
                    json.put("is_valid", "0");
                    json.put("id_prefix", itemList.get(0));
                    json.put("id", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //unity内部多个订阅的处理
                try {
                    JSONArray array = new JSONArray();
                    for (String prefix : itemList) {

                        JSONObject item = new JSONObject();
                        item.put("is_valid", "0");
                        item.put("id_prefix", prefix);
                        json.put("id", "");
                        array.put(item);

                    }
                    json.putOpt("subs", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (null != unityMessageListener) {
                unityMessageListener.sendMessage(getGameObjName(), "OnSubscriptionStatus", json.toString());
            }

        } else if (AppPlateform.isAndroid()) {

            if (getAndroidIapListener() != null) {
                for (String skuPrefix : itemList) {
                    getAndroidIapListener().onSubscriptionInvalid(skuPrefix);
                }
            }
        }
    }

    /**
     * 查询订阅信息回调，查询成功后通知到引擎层
     * @param purchases
     * @param listener
     * @param notifyUnity_Android
     * @param skuPrefixs
     */
    private void dealWithQueriedSubscriptionData(List<Purchase> purchases,
                                                 SubsQueryListener listener, boolean notifyUnity_Android, String... skuPrefixs) {
        Log.d(TAG, "Query inventory was successful.");

        Map<String, SubscriptionItem> map = new HashMap<>();

        List<String> itemList = Arrays.asList(skuPrefixs);

        if (itemList.size() > 1) {
            Log.e(TAG, "暂不支持多个不同sku前缀的支持");
            return;
        }

        if (!purchases.isEmpty()) {
            for (Purchase item : purchases) {
                ProductDetails productDetails = mGpBillingHelper.getProductDetails(item.getProducts().get(0));
                // A purchase counts when its product details are not cached or are of subscription
                // type. Each prefix that its first product id starts with gets an entry marked
                // valid; a later matching purchase overwrites an earlier one.
                if (null == productDetails || productDetails.getProductType().equals(FLOW_TYPE_SUBS)) {

                    for (String prefix : itemList) {
                        if (item.getProducts().get(0).startsWith(prefix)) {

                            SubscriptionItem subscriptionItem = new SubscriptionItem();
                            subscriptionItem.setId(item.getProducts().get(0));
                            subscriptionItem.setIsValid("1");
                            subscriptionItem.setPreFix(prefix);
                            map.put(prefix, subscriptionItem);
                        }
                    }

                }
            }
        }

        // Runs only when no purchase matched, so every requested prefix gets an invalid entry with
        // an empty id.
        if (map.isEmpty()) {
            for (String prefix : itemList) {
                if (!map.containsKey(prefix)) {
                    SubscriptionItem foreignSubscription = new SubscriptionItem();
                    foreignSubscription.setId("");
                    foreignSubscription.setIsValid("0");
                    foreignSubscription.setPreFix(prefix);
                    map.put(prefix, foreignSubscription);
                }
            }
        }

        Set<String> keySet = map.keySet();
        JSONObject json = new JSONObject();

        //此处判断多余？
        if (map.size() == 1 && keySet != null) {
            Iterator<String> iterator = keySet.iterator();

            String key = iterator.next();
            SubscriptionItem item = map.get(key);
            if (item != null) {
                try {
                    json.put("is_valid", item.getIsValid());
                    json.put("id", item.getId());
                    json.put("id_prefix", item.getPreFix());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != listener) {
                    listener.onQuerySuccess(item.getPreFix(), item.getId(), "1".equals(item.getIsValid()));
                }
            }
        } else {
            try {
                JSONArray array = new JSONArray();
                for (String key : keySet) {
                    SubscriptionItem item = map.get(key);
                    if (item != null) {
                        JSONObject item_json = new JSONObject();
                        item_json.put("is_valid", item.getIsValid());
                        item_json.put("id_prefix", item.getPreFix());
                        json.put("id", item.getId());
                        array.put(item_json);
                        if (null != listener) {
                            listener.onQuerySuccess(item.getPreFix(), item.getId(), "1".equals(item.getIsValid()));
                        }
                    }
                }
                json.putOpt("subs", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "json = " + json.toString());
        // subscribe passes false here, so its queries only reach the listener.
        // querySubscriptionInfo passes true and informs Unity or Android.
        if (notifyUnity_Android) {
            TLog.d(TAG, "querySubcriptionInfo success, notify engine with valid subscription status");
            if (AppPlateform.isUnity3D()) {

                if (null != unityMessageListener) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnSubscriptionStatus", json.toString());
                }
            } else if (AppPlateform.isAndroid()) {

                if (getAndroidIapListener() != null) {
                    for (String skuPrefix : itemList) {
                        // Android gets a valid or invalid callback for each requested prefix,
                        // depending on the entry built above.
                        if (map.containsKey(skuPrefix) && "1".equals(map.get(skuPrefix).getIsValid())) {
                            getAndroidIapListener().onSubscriptionValid(skuPrefix);
                        } else {
                            getAndroidIapListener().onSubscriptionInvalid(skuPrefix);
                        }
                    }
                }
            }
        }
    }

    /**
     * When billing is unavailable, a listener gets onUnkownException; with no listener, the
     * engines receive invalid status for every prefix. On Google Play the observer is registered
     * before the server query starts, so the response is caught.
     */
    private void querySubcriptionInfoWithCallback(SubsQueryListener listener,
                                                  boolean notifyUnity_Android, String... skuPrefixs) {

        if (!isBillingAvailable()) {
            if (null != listener) {
                listener.onUnkownException();
            } else {
                TLog.d(TAG, "querySubcriptionInfo failed, notify engine with invalid subscription status");
                notifySubscriptionQueryFailed(skuPrefixs);
            }
            return;
        }
        if (skuPrefixs ==null){return;}

        if (platformCode == BillingClientLifecycle.PLATFORM_GOOGLE_PLAY) {
            addObserverForQueriedSubscriptions(listener, notifyUnity_Android, skuPrefixs);
            queryFromServer(FLOW_TYPE_SUBS);
        }
    }

    /**
     * Public entry for engines: it has no listener and always sends the result to Unity or
     * Android.
     */
    public void querySubscriptionInfo(String... skuPrefixs) {
        querySubcriptionInfoWithCallback(null, true, skuPrefixs);
    }

    /**
     * 判断两个字符串JSON内容是否相同
     * @param json1
     * @param json2
     * @return
     */
    private boolean isJsonEqual(String json1, String json2) {
        JsonParser parser = new JsonParser();

        JsonObject o1 = (JsonObject) parser.parse(json1);
        JsonObject o2 = (JsonObject) parser.parse(json2);

        return o1.equals(o2);
    }


    /**
     * 配置JSON，初始化product
     * @param json
     */
    public void configSkus(String json) {
        // Setup must have succeeded first. Otherwise the call is dropped and billing stays
        // unavailable.
        if (!setupPrepared) {
            TLog.e(TAG,"SSCIAPHelper:IAP SDK is NOT prepared!");
            return;
        }

        if (TextUtils.isEmpty(json)) {
            return;
        }

        // The first non-empty JSON is stored. A later call whose content matches it is skipped. A
        // different JSON is configured, but the stored value is not replaced.
        if(TextUtils.isEmpty(lastIapJsonForInit)){
            lastIapJsonForInit = json;
        }else{
            if(isJsonEqual(lastIapJsonForInit,json)){
                TLog.w(TAG,"SSCIAPHelper:skusJson与上次的值相同，不需要再配置了");
                return;
            }
        }

        if (platformCode == BillingClientLifecycle.PLATFORM_GOOGLE_PLAY) {
            mGpBillingHelper.configProductIds(json);
            // Marking billing available here is what lets purchases and queries pass
            // isBillingAvailable.
            bBillingAvailable = true;
        }
    }

    /**
     * Builds a JSON array with price and text for each sku whose details the helper has cached,
     * and sends it to Unity as OnProductsInfos. Skus without details are left out. If none are
     * found, an empty string is sent. Cocos2d-x and Android receive nothing on success.
     */
    public void queryProductsInfo(String... skuPrefixs) {

        if (!isBillingAvailable()) {
            notifyProductInfosQueryFailed();
            return;
        }
        if (skuPrefixs ==null){return;}

        if (platformCode == BillingClientLifecycle.PLATFORM_GOOGLE_PLAY) {
            String infoJson = "";
            List<String> skuArrayList = Arrays.asList(skuPrefixs);
            JSONArray productArray = new JSONArray();

            for (String sku : skuArrayList) {
                ProductDetails productDetails = mGpBillingHelper.getProductDetails(sku);
                if (null != productDetails) {
                    JSONObject productJson = new JSONObject();
                    try {
                        String productType = productDetails.getProductType();
                        // One-time products take their price from the one-time offer.
                        // Subscriptions take it from the first pricing phase of the first offer.
                        // Example entry: {"localizedPrice":..., "localeId":currency code,
                        // "localizedTitle", "localizedDescription", "productId", "productType"}.
                        if (productType.equals(FLOW_TYPE_INAPP)) {
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                            if (null != oneTimePurchaseOfferDetails) {
                                productJson.put("localizedPrice", oneTimePurchaseOfferDetails.getFormattedPrice());
                                productJson.put("localeId", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                            }
                        } else {
                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                            if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
                                TLog.d(TAG, "subscriptionOfferDetailsList: size = " + subscriptionOfferDetailsList.size());

                                ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetailsList.get(0).getPricingPhases();
                                TLog.d(TAG, "pricingPhases.getPricingPhaseList(): size = " + pricingPhases.getPricingPhaseList().size());

                                productJson.put("localizedPrice", pricingPhases.getPricingPhaseList().get(0).getFormattedPrice());
                                productJson.put("localeId", pricingPhases.getPricingPhaseList().get(0).getPriceCurrencyCode());
                            }
                        }

                        productJson.put("localizedTitle", productDetails.getTitle());
                        productJson.put("localizedDescription", productDetails.getDescription());
                        productJson.put("productId", productDetails.getProductId());
                        productJson.put("productType", productDetails.getProductType());


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The object is added even when a JSONException stopped it partway, so an
                    // entry may lack later fields.
                    productArray.put(productJson);
                }
            }

            if (productArray.length() > 0) {
                infoJson = productArray.toString();
                TLog.d(TAG, "products json:" + infoJson);
            }

            if (AppPlateform.isUnity3D() && getUnityMessageListener() != null) {
                getUnityMessageListener().sendMessage(getGameObjName(), "OnProductsInfos", infoJson);
            }

        }
    }

    /**
     * Gets the shared billing helper and installs the internal setup listener. The setup result
     * then sets setupPrepared and is forwarded to the caller's listener.
     */
    public void initIAP() {
        if (platformCode == BillingClientLifecycle.PLATFORM_GOOGLE_PLAY) {
            mGpBillingHelper = BillingClientLifecycle.getInstance(CustomActivityManager.getInstance().getApplication());
            if (mGpBillingHelper != null) {
                mGpBillingHelper.setOnIabSetupFinishedListener(internalSetupListener);
            }

            mBNativeInited = false;
        }
    }

    public void onConsumePurchaseAll() {
        // Consumption is started inside the billing helper; no result is reported back through
        // this class.
        mGpBillingHelper.queryPurchasesAsyncForConsume();
    }

    public void setSetupBillingListener(OnCustomIabSetupFinishedListener listener) {
        customSetupListener = listener;
    }

    public boolean getDebugMode() {
        return mIsDebugMode;
    }

    public void setDebugMode(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    public boolean isAlphaTesting() {
        return bAlphaTesting;
    }


    @Deprecated
    public void setAlphaTesting(boolean bAlphaTesting) {
        // Only read back by isAlphaTesting; no billing call here uses it.
        this.bAlphaTesting = bAlphaTesting;
    }


    public void initNativeEnv(){
        // Registers the native side; the native* methods below depend on it.
        nativeInit();
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    public String getGameObjName() {
        return gameObjName;
    }


    public void setGameObjName(String gameObjName) {
        this.gameObjName = gameObjName;
    }

    /**
     * Sent to Unity as OnPurchaseSuccess with payload {"product_id": sku}.
     */
    @Override
    public void OnPurchaseSuccess(String skuId) {

        if (unityMessageListener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("product_id", skuId);
                String jsonStr = json.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseSuccess", jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void OnPurchaseFailed(String skuId, int responseIndex) {
        if (unityMessageListener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("product_id", skuId);
                json.put("response_index", responseIndex);
                String jsonStr = json.toString();
                Log.d(TAG, jsonStr);
                unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseFailed", jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void OnPurchaseBegin() {
        if (unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnProductRequestBegin", "");
        }
    }

    @Override
    public void OnPurchaseEnd() {
        if (unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnProductRequestEnd", "");
        }
    }

    @Override
    public void OnQuerySuccess(List<String> skuList) {
        // Null or empty lists send nothing; otherwise {"product_ids":[...]} is sent.
        if (unityMessageListener != null && skuList != null && !skuList.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray(skuList);
                json.put("product_ids", array);
                String jsonStr = json.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnQuerySuccess", jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnRestoreFailed(String skuId) {
        if (unityMessageListener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("product_id", skuId);
                String jsonStr = json.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnRestoreFailed", jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnRestoreSuccess(String skuId) {
        if (unityMessageListener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("product_id", skuId);
                String jsonStr = json.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnRestoreSuccess", jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnNoRestore(String msg) {
        // Sends an empty payload whatever message is passed in.
        if (unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnNoRestore", "");
        }
    }

    @Override
    public void OnRestoreQuerrySuccess(List<String> skuList) {

        // The Unity message name is spelled "OnRestoreQuerySuccess", which differs from this
        // method's name. Empty or null lists send nothing.
        if (unityMessageListener != null && skuList != null && !skuList.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray(skuList);
                json.put("product_ids", array);
                String jsonStr = json.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnRestoreQuerySuccess", jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replacing this listener redirects the Unity callbacks that nativeQuery* and nativePurchase*
     * make, which otherwise go to this object itself.
     */
    public void setUnityIAPListener(UnityIAPListener unityIAPListener) {
        this.unityIAPListener = unityIAPListener;
    }

    public AndroidIAPListener getAndroidIapListener() {
        return androidIapListener;
    }

    public void setAndroidIapListener(AndroidIAPListener listener) {
        this.androidIapListener = listener;
    }

    /**
     * True only after a successful setup callback and a successful configSkus on Google Play.
     */
    private boolean isBillingAvailable(){

        return setupPrepared && bBillingAvailable;
    }


    /**
     * Implemented in native code and called only on the Cocos2d-x branches of the dispatch
     * methods.
     */
    public native void queryFailed(int index);

    public native void querySuccess(String[] itemarray);

    public native void consumeFailed(int index, String itemID);

    public native void consumeSuccess(String key);

    public native void purchaseFailed(String key, int index);

    public native void purchaseSuccess(String key);

    /**
     * Called from the internal setup listener, and only while mBNativeInited is true.
     */
    public native void NativeSetupFinished(boolean success);
}
