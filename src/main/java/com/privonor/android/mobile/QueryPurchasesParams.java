package com.privonor.android.mobile;

import androidx.annotation.NonNull;

/**
 * Parameters with the filtering data for querying purchases.
 * Use {@link #newBuilder()} to get a builder for this object.
 */
public class QueryPurchasesParams {
    /**
     * @return the product type for which purchases should be queried.
     */
    public String getProductType() {
        return productType;
    }

    /**
     * Returns a new builder instance.
     *
     * @return a new builder instance.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public final String productType;


    public QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    /**
     * Builder to construct {@link QueryPurchasesParams} instances.
     */
    public static final class Builder {

        public String productType;

        /**
         * Specifies the required product type.
         *
         * <p>This field is required.</p>
         *
         * @return this {@link Builder} instance.
         */
        @NonNull
        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Builds an instance of {@link QueryPurchasesParams} with fields set on this
         * {@link Builder}.
         */
        @NonNull
        public QueryPurchasesParams build() {
            // Only null is rejected. An empty or unknown type passes through, and the public
            // constructor skips this check entirely.
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set!");
            }
            return new QueryPurchasesParams(productType);
        }
    }
}
