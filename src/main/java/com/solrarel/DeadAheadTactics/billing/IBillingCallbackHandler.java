package com.solrarel.DeadAheadTactics.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * The game scripts' billing callbacks for the older SolrarelIAP; the scripts implement it and hand
 * it to init.
 */
public interface IBillingCallbackHandler {
    void onPurchase(Purchase purchase);

    void onPurchaseFailed(BillingResult error, String sku);

    void onConsumeComplete(boolean success);

    void onSkuReceived(SkuDetails sku);
}
