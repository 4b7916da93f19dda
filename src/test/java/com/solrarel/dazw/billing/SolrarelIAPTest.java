/*
 * Exercises SolrarelIAP against the billing service whose state is read from the app's
 * play_billing_stand_in preferences. Every handler callback is logged as one line of text, so each
 * case compares the exact order of events. Before each case the singleton is reset by reflection,
 * a GPlayActivity is created and billing is initialized. Results arrive through the main looper,
 * so idle() runs before they are read. Cases write those preferences directly to mark a purchase
 * as owned or the service as unavailable.
 */
package com.solrarel.dazw.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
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
     * Each line holds the values a case checks: order id and products, response code with id and
     * debug message, or product id, price and the more flag.
     */
    private final IBillingCallbackHandler handler = new IBillingCallbackHandler() {
        public void onInitComplete() { calls.add("init"); }
        public void onPurchase(Purchase p) { calls.add("purchase " + p.getOrderId() + " " + p.getProducts()); }
        public void onPurchaseFailed(BillingResult e, String id) { calls.add("failed " + e.getResponseCode() + " " + id + " " + e.getDebugMessage()); }
        public void onConsumeComplete(boolean success) { calls.add("consumed " + success); }
        public void onProductDetailsReceived(ProductDetails d, boolean more) {
            calls.add("details " + d.getProductId() + " " + d.getOneTimePurchaseOfferDetails().getFormattedPrice() + " " + more);
        }
        public void onQueryPurchasesComplete() { calls.add("queried"); }
    };

    /**
     * Runs everything queued on the main looper, where the billing results are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's activity runs; the scripts init billing from it. */
    @Before
    public void startAndInit() throws Exception {
        // mInstance is the static singleton; clearing it makes getInstance build a new object per
        // case, so no state carries over.
        Field f = SolrarelIAP.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        GPlayActivity activity = Robolectric.buildActivity(GPlayActivity.class).create().get();
        billing = activity.getSharedPreferences("play_billing_stand_in", Context.MODE_PRIVATE);
        iap = SolrarelIAP.getInstance();
        // Purchases become available only after init and a drained looper, and onInitComplete is
        // the only callback by then.
        assertFalse(iap.isPurchasesAvailable());
        iap.init(handler);
        idle();
        assertTrue(iap.isPurchasesAvailable());
        assertEquals(Arrays.asList("init"), calls);
        calls.clear();
    }

    @Test
    public void pricesReportKnownProductsAndAnUnknownIdCannotBeBought() {
        assertTrue(iap.requestPrices(new String[] {"gold_small", "no_such_product", "gold_large"}));
        idle();
        iap.requestPurchase("no_such_product", "account", "profile");
        // Details come only for known products, in request order, with more set until the last
        // known one; the unknown id gets no details, and buying it fails with code 4.
        assertEquals(Arrays.asList("details gold_small $0.99 true", "details gold_large $19.99 false",
                "failed 4 no_such_product Invalid id"), calls);
    }

    @Test
    public void unpaidPurchaseIsCanceledAndASecondRequestWhileAwaitedIsRefused() {
        iap.requestPrices(new String[] {"gold_medium"});
        idle();
        calls.clear();
        // The second request arrives while the first is still awaited and is refused with code 4
        // first; the first then fails with code 1 because nothing paid for it.
        iap.requestPurchase("gold_medium", "account", "profile");
        iap.requestPurchase("gold_medium", "account", "profile");
        idle();
        assertEquals(Arrays.asList("failed 4 gold_medium Duplicate id purchase",
                "failed 1 gold_medium User canceled the purchase"), calls);
    }

    @Test
    public void queryFindsNothingUnpaidThenReportsAndConsumesAPaidPurchaseOnce() {
        iap.queryPurchases();
        idle();
        assertEquals(Arrays.asList("queried"), calls);
        // Paid only here: the stand-in's record of an owned purchase.
        billing.edit().putString("purchase:token1", "{\"orderId\":\"GPA.1\",\"productId\":\"gold_small\"}").apply();
        iap.queryPurchases();
        idle();
        // consume takes the order id that onPurchase reported, not the purchase token.
        iap.consume("GPA.1");
        idle();
        // An order it never reported is not consumed at all; one already consumed is no longer owned.
        iap.consume("GPA.2");
        iap.consume("GPA.1");
        idle();
        // The second query reports the owned purchase before completing; GPA.2 produces no
        // callback at all, and the repeat consume of GPA.1 reports false.
        assertEquals(Arrays.asList("queried", "purchase GPA.1 [gold_small]", "queried", "consumed true", "consumed false"), calls);
        assertFalse(billing.contains("purchase:token1"));
    }

    @Test
    public void lostConnectionFailsAPurchaseWithTheServiceCode() {
        iap.requestPrices(new String[] {"gold_small"});
        idle();
        calls.clear();
        // Marking the service unavailable, then idling, lets the connection loss take effect
        // before the purchase is tried.
        billing.edit().putBoolean("unavailable", true).apply();
        idle();
        iap.requestPurchase("gold_small", "account", "profile");
        idle();
        // Code 3 with an empty debug message, so the logged line ends with a space.
        assertEquals(Arrays.asList("failed 3 gold_small "), calls);
    }

    @Test
    public void destroyEndsBillingAndHandsOutANewInstance() {
        // After destroy, purchases are unavailable and getInstance builds a new object.
        iap.destroy();
        assertFalse(iap.isPurchasesAvailable());
        assertNotSame(iap, SolrarelIAP.getInstance());
    }
}
