package com.solrarel.DeadAheadTactics.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SolrarelIAPTest {
    private final List<String> calls = new ArrayList<>();
    private SharedPreferences billing;
    private SolrarelIAP iap;

    /**
     * Each log line carries the fields a test compares: order id and SKUs, response code with SKU
     * and debug message, the consume result, or the SKU with its price.
     */
    private final IBillingCallbackHandler handler = new IBillingCallbackHandler() {
        public void onPurchase(Purchase p) { calls.add("purchase " + p.getOrderId() + " " + p.getSkus()); }
        public void onPurchaseFailed(BillingResult e, String sku) { calls.add("failed " + e.getResponseCode() + " " + sku + " " + e.getDebugMessage()); }
        public void onConsumeComplete(boolean success) { calls.add("consumed " + success); }
        public void onSkuReceived(SkuDetails d) { calls.add("sku " + d.getSku() + " " + d.getPrice()); }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Unity activity runs (it is UnityPlayer.currentActivity); the scripts then init billing. */
    @Before
    public void start() throws Exception {
        Field f = SolrarelIAP.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        GPlayActivity activity = Robolectric.buildActivity(GPlayActivity.class).create().get();
        billing = activity.getSharedPreferences("play_billing_stand_in", Context.MODE_PRIVATE);
        iap = SolrarelIAP.getInstance();
    }

    /**
     * init connects through the looper, so purchases become available only after it is drained.
     */
    private void init() {
        iap.init(handler);
        idle();
        assertTrue(iap.isPurchasesAvailable());
    }

    @Test
    public void initQueriesOwnedPurchasesAndAPaidOneIsConsumedOnce() {
        // Paid only here: the stand-in's record of an owned purchase.
        billing.edit().putString("purchase:token1", "{\"orderId\":\"GPA.1\",\"productId\":\"gold_small\"}").apply();
        init();
        // Queried again after init, yet the expected log holds one onPurchase, so the owned
        // purchase is reported only once.
        iap.queryPurchases();
        idle();
        iap.consume("GPA.1");
        idle();
        // Consuming GPA.1 a second time, or consuming an unknown order, reports false, so a
        // purchase is consumed only once.
        iap.consume("GPA.1");
        iap.consume("GPA.2");
        idle();
        assertEquals(Arrays.asList("purchase GPA.1 [gold_small]", "consumed true", "consumed false", "consumed false"), calls);
    }

    @Test
    public void pricesReportKnownSkusAndAnUnknownSkuCannotBeBought() {
        init();
        // requestPrices returns true, yet only the known SKU is reported; the unknown one gets no
        // callback.
        assertTrue(iap.requestPrices(new String[] {"gold_small", "no_such_product"}));
        idle();
        // A SKU that the price query did not return fails at once, without idling, with code 4 and
        // "Invalid sku".
        iap.requestPurchase("no_such_product");
        assertEquals(Arrays.asList("sku gold_small $0.99", "failed 4 no_such_product Invalid sku"), calls);
    }

    @Test
    public void unpaidPurchaseIsCanceledAndASecondRequestWhileAwaitedIsRefused() {
        init();
        iap.requestPrices(new String[] {"gold_medium"});
        idle();
        calls.clear();
        iap.requestPurchase("gold_medium");
        // The second request, made while the first is still awaited, is refused at once, so its
        // failure is logged before the first one's cancel.
        iap.requestPurchase("gold_medium");
        idle();
        assertEquals(Arrays.asList("failed 4 gold_medium Duplicate sku purchase",
                "failed 1 gold_medium User canceled the purchase"), calls);
    }

    @Test
    public void lostConnectionFailsAPurchaseAsServiceUnavailable() {
        init();
        iap.requestPrices(new String[] {"gold_small"});
        idle();
        calls.clear();
        // Setting the flag and idling drops the connection before the purchase is requested.
        billing.edit().putBoolean("unavailable", true).apply();
        idle();
        iap.requestPurchase("gold_small");
        idle();
        // The failure carries code 2 and an empty debug message.
        assertEquals(Arrays.asList("failed 2 gold_small "), calls);
    }

    @Test
    public void destroyEndsBillingAndHandsOutANewInstance() {
        init();
        iap.destroy();
        assertFalse(iap.isPurchasesAvailable());
        // destroy clears the singleton, so getInstance then builds a new object.
        assertNotSame(iap, SolrarelIAP.getInstance());
    }
}
