/*
 * Robolectric tests of the in-app purchase helper, run against a billing client that has four
 * configured products and a local purchase database. startIap resets the billing and database
 * singletons, registers the products, inits the SDK, sets up billing and configures the SKUs, then
 * waits for each stage in turn. Every listener callback is recorded as a string in events, and
 * expect compares the whole ordered list. Each test then drives purchases, restores, consumption
 * or subscription checks and asserts on the events and on the database rows.
 */
package com.common.android.iap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import com.android.billingclient.api.BillingClient;
import com.common.android.base.application.BaseApplication;
import com.common.android.iap.billing.BillingClientLifecycle;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class IapTest {

    /**
     * Two products are one-time purchases (inapp) and two are subscriptions (subs). The two
     * subscription ids share the prefix com.example.vip, which is the prefix queried in the
     * subscription test.
     */
    static final String COINS = "com.example.coins";
    static final String GEMS = "com.example.gems";
    static final String MONTHLY = "com.example.vip.monthly";
    static final String YEARLY = "com.example.vip.yearly";

    /** A host activity that is a LifecycleOwner, as SSCIAPHelper needs. */
    public static class OwnerActivity extends Activity implements LifecycleOwner {
        private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Lets the activity report its lifecycle events to the registry. Observers such as the
            // LiveData in the subscription test then see the owner as started.
            ReportFragment.injectIfNeededIn(this);
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    /**
     * Listener callbacks may add entries while the test thread reads the list. A copy-on-write
     * list lets the test read without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SSCIAPHelper helper;
    private Activity activity;

    /**
     * Makes at most 150 rounds of idling the main looper and sleeping 20 ms, about 3 s in all. On
     * timeout it returns silently, so the assertion that follows reports the failure.
     */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the SDK on a fresh activity, sets up IAP and configures the store's products. */
    static SSCIAPHelper startIap(Activity activity, List<String> setup) throws Exception {
        // Clears the static instance field of both singletons through reflection. Each test then
        // gets a new billing client and database bound to its own activity, not to one from an
        // earlier test.
        for (Class<?> c : new Class<?>[]{BillingClientLifecycle.class, PurchaseDatabase.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Prices are in micros: 990000 is 0.99 USD and 39990000 is 39.99 USD, as the Unity test's
        // "USD 0.99" confirms.
        BillingClient.addProduct(COINS, "inapp", "Coins", "100 coins", 990000, "USD");
        BillingClient.addProduct(GEMS, "inapp", "Gems", "10 gems", 1990000, "USD");
        BillingClient.addProduct(MONTHLY, "subs", "VIP monthly", "VIP for a month", 4990000, "USD");
        BillingClient.addProduct(YEARLY, "subs", "VIP yearly", "VIP for a year", 39990000, "USD");
        MkSDK.getInstance().init(activity);
        // rows returns null until the purchase database can be queried, so this waits for it to
        // open after init.
        waitUntil(() -> rows(activity) != null);
        SSCIAPHelper helper = new SSCIAPHelper(activity);
        // Platform code 32 is the same value the local-database test passes to updatePurchasedItem
        // for its row.
        SSCIAPHelper.platformCode = 32;
        // Set before initIAP, so the setup result is the first recorded event. expect always
        // prepends "setup true" for that reason.
        helper.setSetupBillingListener(result -> setup.add("setup " + result.isSuccess()));
        helper.initIAP();
        waitUntil(() -> !setup.isEmpty());
        helper.configSkus("{\"inapp\":[\"" + COINS + "\",\"" + GEMS + "\"],\"subs\":[\"" + MONTHLY + "\",\"" + YEARLY + "\"]}");
        // YEARLY is the last listed id. Once its details are known, the products configured before
        // it are taken to be ready too.
        waitUntil(() -> helper.mGpBillingHelper.getProductDetails(YEARLY) != null);
        return helper;
    }

    /** The product ids stored in the purchase database, or null while it is not open. */
    static List<String> rows(Activity activity) {
        // Reads column 0 of each purchased row as the product id. A null cursor means the database
        // is not open yet.
        Cursor cursor = PurchaseDatabase.getInstance(activity).queryAllPurchasedItems();
        if (cursor == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(OwnerActivity.class).setup().get();
        helper = startIap(activity, events);
        helper.setAndroidIapListener(new AndroidIAPListener() {
            public void OnPurchaseSuccess(String skuId) { events.add("success " + skuId); }
            public void OnPurchaseFailed(String skuId, int code) { events.add("failed " + skuId + " " + code); }
            public void OnRestoreFailed(String msg) { events.add("restore failed " + msg); }
            public void OnRestoreQuerrySuccess(List<String> skus) { events.add("restored " + skus); }
            public void OnNoRestore(String msg) { events.add("no restore"); }
            public void onSubscriptionValid(String prefix) { events.add("valid " + prefix); }
            public void onSubscriptionInvalid(String prefix) { events.add("invalid " + prefix); }
        });
    }

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    /**
     * Waits until at least as many events as expected have arrived, then compares the full list
     * for equality. A wrong order, a wrong value or an extra event therefore fails the test.
     */
    private void expect(String... expected) {
        List<String> want = new ArrayList<>(Arrays.asList("setup true"));
        want.addAll(Arrays.asList(expected));
        waitUntil(() -> events.size() >= want.size());
        assertEquals(want, events);
    }

    private void buy(String sku, String type) {
        // Marks the next purchase as paid. Without this call a purchase fails with code 1, as
        // unpaidPurchaseFailsAsUserCancelled shows.
        BillingClient.payNextPurchase();
        helper.onPurchase_Native(sku, type);
        waitUntil(() -> events.contains("success " + sku));
    }

    @Test
    public void paidPurchaseSucceedsAndIsStored() {
        buy(COINS, "inapp");
        expect("success " + COINS);
        waitUntil(() -> rows(activity).contains(COINS));
        assertEquals(Arrays.asList(COINS), rows(activity));
    }

    @Test
    public void unpaidPurchaseFailsAsUserCancelled() {
        helper.onPurchase_Native(COINS, "inapp");
        expect("failed " + COINS + " 1");
        assertEquals(new ArrayList<>(), rows(activity));
    }

    @Test
    public void purchaseFailsWithCode11ForUnknownProductOrBeforeSetup() {
        // An id that was never configured fails with code 11. So does a helper on which initIAP
        // was never called, even for a configured product.
        helper.onPurchase_Native("com.example.unknown", "inapp");
        SSCIAPHelper notSetUp = new SSCIAPHelper(activity);
        notSetUp.setAndroidIapListener(helper.getAndroidIapListener());
        notSetUp.onPurchase_Native(COINS, "inapp");
        expect("failed com.example.unknown 11", "failed " + COINS + " 11");
    }

    @Test
    public void restoreFromPlayListsWhatWasBought() {
        buy(COINS, "inapp");
        buy(GEMS, "inapp");
        // With false, the restore asks Play for purchases. It lists both bought products in
        // purchase order.
        helper.onQuery_Native(false);
        expect("success " + COINS, "success " + GEMS, "restored [" + COINS + ", " + GEMS + "]");
    }

    @Test
    public void restoreFromLocalDatabaseReadsTheStoredRow() {
        // the row is only in the local database: Play has no purchase
        PurchaseDatabase.getInstance(activity).updatePurchasedItem(32, GEMS,
                "{\"productId\":\"" + GEMS + "\",\"purchaseToken\":\"t1\"}", null);
        waitUntil(() -> rows(activity).contains(GEMS));
        // With true, the restore reads the local database instead of Play, so it finds the row
        // that was inserted directly.
        helper.onQuery_Native(true);
        expect("restored [" + GEMS + "]");
    }

    @Test
    public void consumeAllEmptiesTheRestore() {
        buy(COINS, "inapp");
        helper.onConsumePurchaseAll();
        waitUntil(() -> rows(activity).isEmpty());
        helper.onQuery_Native(false);
        // After onConsumePurchaseAll the database is empty, and the restore from Play reports
        // failure with the message OK, not an empty list.
        expect("success " + COINS, "restore failed OK");
        assertEquals(new ArrayList<>(), rows(activity));
    }

    @Test
    public void subscriptionStatusIsValidOnlyForABoughtPrefix() {
        BillingClient.payNextPurchase();
        helper.onSbuscription_Native(MONTHLY, "subs");
        waitUntil(() -> events.contains("success " + MONTHLY));
        helper.querySubscriptionInfo("com.example.vip");
        // Waits for three events (setup, success and valid) before the second query. This keeps
        // the valid and invalid events in a fixed order.
        waitUntil(() -> events.size() == 3);
        helper.querySubscriptionInfo("com.example.pro");
        expect("success " + MONTHLY, "valid com.example.vip", "invalid com.example.pro");
    }

    @Test
    public void subscribingToAnotherPeriodReplacesTheOwnedSubscription() {
        buy(MONTHLY, "subs");
        BillingClient.payNextPurchase();
        helper.onSbuscription_Native(YEARLY, "subs");
        expect("success " + MONTHLY, "success " + YEARLY);
        List<String> owned = new ArrayList<>();
        BillingClientLifecycle billing = helper.mGpBillingHelper;
        // Observes queriedSubscriptions with the activity as lifecycle owner, then triggers a
        // query of subs. Finding only YEARLY shows that the monthly subscription was replaced, not
        // kept alongside it.
        billing.queriedSubscriptions.observe((LifecycleOwner) activity,
                data -> data.getPurchaseList().forEach(p -> owned.add(p.getProducts().get(0))));
        billing.queryPurchasesAsync("subs");
        waitUntil(() -> !owned.isEmpty());
        assertEquals(Arrays.asList(YEARLY), owned);
    }
}
