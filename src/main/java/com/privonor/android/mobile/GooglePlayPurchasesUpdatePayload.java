/*
 * Holds a billing result together with the purchase list that came with it; the list may be null,
 * and getPurchases exposes that case as an empty Optional.
 */
package com.privonor.android.mobile;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Optional;

public final class GooglePlayPurchasesUpdatePayload {

    public final BillingResult billingResult;

    /**
     * May be null; read it through getPurchases.
     */
    public final List<Purchase> purchases;

    public BillingResult getBillingResult() {
        return billingResult;
    }

    public Optional<List<Purchase>> getPurchases() {
        return Optional.ofNullable(purchases);
    }

    public GooglePlayPurchasesUpdatePayload(BillingResult billingResult,
                                            List<Purchase> purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }
}
