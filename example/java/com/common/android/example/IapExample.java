/*
 * Drives the in-app purchase helper against a billing client whose catalogue is filled in here.
 * Two products are registered, the helper is given Google Play as its platform and initialized,
 * and the product ids are configured. Then a purchase, a restore query and a subscription query
 * are made. Every step answers asynchronously, so a 200 ms waitFor follows each call to let the
 * listeners print before the next step.
 */
package com.common.android.example;

import com.android.billingclient.api.BillingClient;
import com.common.android.iap.AndroidIAPListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.iap.billing.BillingClientLifecycle;

import java.util.List;

/** In-app purchases as a plain Java app: the store answers unpaid, so the purchase ends cancelled. */
class IapExample {

    static void run(MainActivity activity) {
        // the store's catalogue (the billing stand-in)
        BillingClient.addProduct("com.example.coins", "inapp", "Coins", "100 coins", 990000, "USD");
        BillingClient.addProduct("com.example.vip.monthly", "subs", "VIP", "VIP for a month", 4990000, "USD");

        SSCIAPHelper helper = new SSCIAPHelper(activity);
        // platformCode is static, so it holds for every helper; it is set before initIAP() runs.
        SSCIAPHelper.platformCode = BillingClientLifecycle.PLATFORM_GOOGLE_PLAY;
        helper.setAndroidIapListener(new AndroidIAPListener() {
            public void OnPurchaseSuccess(String skuId) { ExampleRun.print("IAP buy", "OnPurchaseSuccess " + skuId); }
            public void OnPurchaseFailed(String skuId, int code) { ExampleRun.print("IAP buy", "OnPurchaseFailed " + skuId + ", code " + code); }
            public void OnRestoreFailed(String msg) { ExampleRun.print("IAP restore", "OnRestoreFailed " + msg); }
            public void OnRestoreQuerrySuccess(List<String> skus) { ExampleRun.print("IAP restore", "OnRestoreQuerrySuccess " + skus); }
            public void OnNoRestore(String msg) { ExampleRun.print("IAP restore", "OnNoRestore"); }
            public void onSubscriptionValid(String prefix) { ExampleRun.print("IAP subscription status", "valid " + prefix); }
            public void onSubscriptionInvalid(String prefix) { ExampleRun.print("IAP subscription status", "invalid " + prefix); }
        });
        // The setup listener is attached before initIAP(), so the setup result is not missed.
        helper.setSetupBillingListener(result -> ExampleRun.print("IAP set up", "success=" + result.isSuccess()));
        helper.initIAP();
        ExampleRun.waitFor(200);

        // The JSON lists the ids by type, and they have to match the ones added to the catalogue
        // above for details to be found.
        helper.configSkus("{\"inapp\":[\"com.example.coins\"],\"subs\":[\"com.example.vip.monthly\"]}");
        ExampleRun.waitFor(200);
        // Reads the details straight from the Google Play helper. The wait after configSkus gives
        // them time to arrive before the title and formatted price are read.
        ExampleRun.print("IAP configure products", helper.mGpBillingHelper.getProductDetails("com.example.coins").getTitle()
                + " " + helper.mGpBillingHelper.getProductDetails("com.example.coins").getOneTimePurchaseOfferDetails().getFormattedPrice()
                + ", " + helper.mGpBillingHelper.getProductDetails("com.example.vip.monthly").getTitle());

        // FLOW_TYPE_INAPP matches the one-time product "com.example.coins".
        helper.onPurchase_Native("com.example.coins", SSCIAPHelper.FLOW_TYPE_INAPP);
        ExampleRun.waitFor(200);
        helper.onQuery_Native(false);
        ExampleRun.waitFor(200);
        // The argument is a prefix of the subscription id "com.example.vip.monthly", and the
        // status callbacks report the same prefix.
        helper.querySubscriptionInfo("com.example.vip");
        ExampleRun.waitFor(200);
    }
}
