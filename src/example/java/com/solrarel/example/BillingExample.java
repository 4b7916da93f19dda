/*
 * Drives both in-app purchase singletons from start to shutdown in the same way. A handler whose
 * callbacks only print is registered, then requests are issued with Example.settle between them,
 * so that posted tasks and background replies reach the handler before the next step. The newer
 * class reports prices as product details and has init and query-complete callbacks. The older
 * class reports prices as SKU details and has neither. Both are destroyed at the end, and their
 * availability is printed afterwards.
 */
package com.solrarel.example;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.solrarel.dazw.billing.IBillingCallbackHandler;
import com.solrarel.dazw.billing.SolrarelIAP;

/**
 * The scripts' in-app purchases on the Play Billing stand-in, through both SolrarelIAP classes:
 * init, prices, a purchase (unpaid: the user cancels), a purchase query and a consume.
 */
class BillingExample {
    /**
     * The same three ids feed both classes' price requests; index 0 is bought through the newer
     * class and index 1 through the older one.
     */
    static final String[] PRODUCTS = {"gold_small", "gold_medium", "gold_large"};

    static void run(Activity activity) throws Exception {
        SolrarelIAP iap = SolrarelIAP.getInstance();
        iap.init(new IBillingCallbackHandler() {
            public void onInitComplete() {
                Example.print("onInitComplete");
            }

            public void onPurchase(Purchase purchase) {
                Example.print("onPurchase " + purchase.getOrderId() + " " + purchase.getProducts());
            }

            public void onPurchaseFailed(BillingResult error, String itemID) {
                Example.print("onPurchaseFailed " + itemID + " " + error.getResponseCode() + " " + error.getDebugMessage());
            }

            public void onConsumeComplete(boolean success) {
                Example.print("onConsumeComplete " + success);
            }

            public void onProductDetailsReceived(ProductDetails product, boolean haveMoreDetails) {
                // Reads the one-time offer's formatted price with no check, so each product
                // received must carry a one-time purchase offer.
                Example.print("onProductDetailsReceived " + product.getProductId() + " "
                        + product.getOneTimePurchaseOfferDetails().getFormattedPrice() + " " + haveMoreDetails);
            }

            public void onQueryPurchasesComplete() {
                Example.print("onQueryPurchasesComplete");
            }
        });
        Example.settle(activity);
        // The value requestPrices returns is printed at once, while the details themselves arrive
        // later through onProductDetailsReceived, which is why a settle follows.
        Example.print("requestPrices " + iap.requestPrices(PRODUCTS));
        Example.settle(activity);
        iap.requestPurchase(PRODUCTS[0], "account", "profile");
        Example.settle(activity);
        iap.queryPurchases();
        Example.settle(activity);
        // Given an id that no purchase above produced; the result shows only as the flag passed to
        // onConsumeComplete.
        iap.consume("no_owned_order");
        Example.settle(activity);

        // The older class has the same simple name in another package, so it and its handler
        // interface are written fully qualified.
        com.solrarel.DeadAheadTactics.billing.SolrarelIAP older = com.solrarel.DeadAheadTactics.billing.SolrarelIAP.getInstance();
        older.init(new com.solrarel.DeadAheadTactics.billing.IBillingCallbackHandler() {
            public void onPurchase(Purchase purchase) {
                Example.print("older onPurchase " + purchase.getOrderId() + " " + purchase.getSkus());
            }

            public void onPurchaseFailed(BillingResult error, String sku) {
                Example.print("older onPurchaseFailed " + sku + " " + error.getResponseCode() + " " + error.getDebugMessage());
            }

            public void onConsumeComplete(boolean success) {
                Example.print("older onConsumeComplete " + success);
            }

            public void onSkuReceived(SkuDetails sku) {
                Example.print("older onSkuReceived " + sku.getSku() + " " + sku.getPrice());
            }
        });
        Example.settle(activity);
        Example.print("older isPurchasesAvailable " + older.isPurchasesAvailable());
        Example.print("older requestPrices " + older.requestPrices(PRODUCTS));
        Example.settle(activity);
        older.requestPurchase(PRODUCTS[1]);
        Example.settle(activity);
        // No settle separates the query from the consume: both are issued back to back and their
        // callbacks drain in the settle below.
        older.queryPurchases();
        older.consume("no_owned_order");
        Example.settle(activity);
        // Both are destroyed before the last print, so it shows each instance's
        // isPurchasesAvailable after destroy has run.
        older.destroy();
        iap.destroy();
        Example.print("isPurchasesAvailable after destroy " + iap.isPurchasesAvailable() + " " + older.isPurchasesAvailable());
    }
}
