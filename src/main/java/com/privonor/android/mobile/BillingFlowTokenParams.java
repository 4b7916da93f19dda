/*
 * Carries the inputs for a purchase flow driven by a payment token: the token as a NonEmptyString,
 * an optional developer payload, an optional override flag and an optional canceller. The Builder
 * stores each value as given, and only build() checks anything, trimming the token and rejecting
 * it when NonEmptyString.of returns no value.
 */
package com.privonor.android.mobile;

import java.util.Optional;

public final class BillingFlowTokenParams {
    /**
     * The public constructor takes this as given; Builder.build stores the trimmed token here.
     */
    public final NonEmptyString paymentTokenNe;

    public final String developerPayload;

    /**
     * Boxed, so it stays null when the builder's setter is never called.
     */
    public final Boolean invokePurchasesUpdatedIfOrderIdMissingOverride;

    public final BillingFlowCanceller canceller;

    public BillingFlowTokenParams(
            NonEmptyString paymentTokenNe,
            String developerPayload,
            Boolean invokePurchasesUpdatedIfOrderIdMissingOverride,
            BillingFlowCanceller canceller
    ) {
        this.paymentTokenNe = paymentTokenNe;
        this.developerPayload = developerPayload;
        this.invokePurchasesUpdatedIfOrderIdMissingOverride
                = invokePurchasesUpdatedIfOrderIdMissingOverride;
        this.canceller = canceller;
    }

    public String getPaymentToken() {
        return paymentTokenNe.getString();
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public Boolean getInvokePurchasesUpdatedIfOrderIdMissingOverride() {
        return invokePurchasesUpdatedIfOrderIdMissingOverride;
    }

    public BillingFlowCanceller getCanceller() {
        return canceller;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Helps build and configure an instance of {@link BillingFlowTokenParams}.
     *
     * <p>Use {@link #newBuilder()} to create an instance of {@link Builder}.
     *
     * <p>Create and configure a {@link BillingFlowTokenParams} object using the {@link Builder}
     * instance.
     *
     */
    public static final class Builder {
        public String paymentToken;

        public String developerPayload;

        public Boolean invokePurchasesUpdatedIfOrderIdMissingOverride;

        public BillingFlowCanceller canceller;

        public Builder setPaymentToken(String paymentToken) {
            this.paymentToken = paymentToken;

            return this;
        }

        /**
         * Stored as given, empty strings included, unlike BillingFlowParams.Builder, which turns
         * an empty payload into null.
         */
        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;

            return this;
        }

        @SuppressWarnings("SameParameterValue")
        public Builder setInvokePurchasesUpdatedIfOrderIdMissingOverride(Boolean value) {
            this.invokePurchasesUpdatedIfOrderIdMissingOverride = value;

            return this;
        }

        public Builder setCanceller(BillingFlowCanceller canceller) {
            this.canceller = canceller;

            return this;
        }

        public BillingFlowTokenParams build() throws IllegalArgumentException {
            // Trims before wrapping, so surrounding whitespace never reaches the stored token; a
            // null token is passed on as null instead of being trimmed.
            final Optional<NonEmptyString> paymentTokenNe = NonEmptyString.of(
                    paymentToken != null
                            ? paymentToken.trim()
                            : null
            );

            // Throws rather than build without a token, so every BillingFlowTokenParams made by
            // this builder has a paymentTokenNe.
            if (!paymentTokenNe.isPresent()) {
                throw new IllegalArgumentException(
                        "Payment token is required"
                );
            }

            return new BillingFlowTokenParams(
                    paymentTokenNe.get(),
                    developerPayload,
                    invokePurchasesUpdatedIfOrderIdMissingOverride,
                    canceller
            );
        }
    }
}
