// Stand-in for the Play Billing library: see BillingClient.
package com.android.billingclient.api;

import org.json.JSONObject;

/** A product of products.json in the older SkuDetails form. */
public final class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(JSONObject product) {
        sku = product.optString("productId");
        price = product.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
