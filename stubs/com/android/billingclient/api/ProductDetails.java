// Stand-in for the Play Billing library: see BillingClient.
package com.android.billingclient.api;

import org.json.JSONObject;

/** A product of products.json; every one is a one-time in-app product. */
public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(JSONObject product) {
        productId = product.optString("productId");
        offer = new OneTimePurchaseOfferDetails(product.optString("price"));
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
