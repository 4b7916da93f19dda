package com.privonor.android.mobile;

/**
 * Input data class that provides ValidateParams for purchase verification.
 */
public final class ValidateParams {
    /**
     * The constructor accepts null; only build() rejects it.
     */
    public final String purchaseToken;
    public String getPurchaseToken() { return purchaseToken; }

    /**
     * Creates a [[ValidateParams]] builder.
     */
    public static Builder newBuilder() { return new Builder(); }

    /**
     * [[ValidateParams]] builder for safely creating ValidateParams.
     */
    public static final class Builder {
        public String purchaseToken;

        /**
         * Sets a mandatory `purchaseToken` attribute for validating the corresponding purchase.
         */
        public Builder setPurchaseToken(final String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds [[ValidateParams]] instance.
         */
        public ValidateParams build() {
            // Only null is rejected here. An empty string passes and builds normally.
            if (purchaseToken != null) {
                return new ValidateParams(purchaseToken);
            } else {
                throw new IllegalArgumentException("Purchase token is required to build ValidateParams");
            }
        }
    }
    public ValidateParams(final String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
