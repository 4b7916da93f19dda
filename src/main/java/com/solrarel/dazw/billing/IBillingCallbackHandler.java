/*
 * Callback contract through which Play Billing results reach the rest of the program: setup
 * completion, purchase outcomes, consumption, product details and completion of purchase queries.
 */
package com.solrarel.dazw.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

public interface IBillingCallbackHandler {
    void onInitComplete();

    void onPurchase(Purchase purchase);

    void onPurchaseFailed(BillingResult error, String itemID);

    void onConsumeComplete(boolean success);

    void onProductDetailsReceived(ProductDetails product, boolean haveMoreDetails);

    void onQueryPurchasesComplete();
}
