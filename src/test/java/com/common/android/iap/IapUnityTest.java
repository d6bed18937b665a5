/*
 * Checks that, on a Unity host, product details for configured ids are sent as one Unity message
 * to a named game object. The message holds a JSON array of the found products in request order,
 * and unknown ids are left out. A helper whose products were never configured answers with an
 * empty payload. The test reuses IapTest's activity and startIap, so it shares the same product
 * catalogue and prices.
 */
package com.common.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.CustomActivityManager;
import com.unity3d.player.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// its own sandbox (instrumentedPackages), so the Unity host class stays out of the other tests
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, instrumentedPackages = "com.unity3d.player")
public class IapUnityTest {

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    @Test
    public void productInfoIsSentAsUnityMessage() throws Exception {
        // After UnityHost.define() the platform check must report Unity. queryProductsInfo then
        // answers through the Unity message listener.
        UnityHost.define();
        assertTrue(AppPlateform.isUnity3D());
        Activity activity = Robolectric.buildActivity(IapTest.OwnerActivity.class).setup().get();
        List<String> messages = new ArrayList<>();
        SSCIAPHelper helper = IapTest.startIap(activity, new ArrayList<>());
        helper.setGameObjName("IAP");
        helper.setUnityMessageListener((obj, method, message) -> messages.add(obj + " " + method + " " + message));
        // Of the three ids, the unknown one is dropped, so the array holds two entries in the
        // order requested.
        helper.queryProductsInfo(IapTest.COINS, IapTest.MONTHLY, "com.example.unknown");

        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("IAP OnProductsInfos ["));
        // Strips the "IAP OnProductsInfos " prefix, which is the game object and method, so the
        // rest can be parsed as the JSON payload.
        JSONArray products = new JSONArray(messages.get(0).substring("IAP OnProductsInfos ".length()));
        assertEquals(2, products.length());
        JSONObject coins = products.getJSONObject(0);
        // The price of 990000 micros becomes 0.99, formatted with the currency code first.
        assertEquals("USD 0.99", coins.getString("localizedPrice"));
        assertEquals("USD", coins.getString("localeId"));
        assertEquals("Coins", coins.getString("localizedTitle"));
        assertEquals("100 coins", coins.getString("localizedDescription"));
        assertEquals(IapTest.COINS, coins.getString("productId"));
        assertEquals("inapp", coins.getString("productType"));
        assertEquals("USD 4.99", products.getJSONObject(1).getString("localizedPrice"));
        assertEquals("subs", products.getJSONObject(1).getString("productType"));

        // before the products are configured, the answer is empty
        SSCIAPHelper notConfigured = new SSCIAPHelper(activity);
        notConfigured.setGameObjName("IAP");
        notConfigured.setUnityMessageListener((obj, method, message) -> messages.add(obj + " " + method + " " + message));
        notConfigured.queryProductsInfo(IapTest.COINS);
        // A helper that has not been configured still sends one message, but with an empty payload
        // after the method name.
        assertEquals("IAP OnProductsInfos ", messages.get(1));
    }
}
