// Stand-in for the Play Billing library: see BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An owned purchase, read from its record in the stand-in's preferences (see BillingClient). */
public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String purchaseToken;
    private final String orderId;
    private final ArrayList<String> products = new ArrayList<>();

    Purchase(String purchaseToken, String record) {
        this.purchaseToken = purchaseToken;
        try {
            JSONObject json = new JSONObject(record);
            orderId = json.getString("orderId");
            products.add(json.getString("productId"));
        } catch (JSONException e) {
            throw new IllegalStateException("purchase record " + purchaseToken, e);
        }
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Always PURCHASED here; the library reads the state from the purchase JSON, so it can be
     * PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return products;
    }

    public ArrayList<String> getSkus() {
        return products;
    }
}
