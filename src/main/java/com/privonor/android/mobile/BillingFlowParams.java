/*
 * Holds the inputs for launching a purchase flow and checks them at build time. The outer Builder
 * collects optional strings, storing null for empty ones, and takes a non-empty copy of the
 * ProductDetailsParams list. Its build() requires that list and checks each later entry against
 * the first one's product type and package display name. It also rebuilds any subscription update
 * params so their own rule is checked. ProductDetailsParams pairs one ProductDetails with an offer
 * token taken from its one-time purchase offer. SubscriptionUpdateParams holds an old purchase
 * token or an original external transaction id, plus a replacement mode.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class BillingFlowParams {
    /**
     * Replacement details for a subscription change; the public constructor does no checking, so
     * the rule of exactly one identifier is enforced only by Builder.build.
     */
    static final class SubscriptionUpdateParams {
        public final Optional<String> maybeOldPurchaseToken;
        public final Optional<String> maybeOriginalExternalTransactionId;
        /**
         * Meant to hold one of the ReplacementMode constants, but the value is stored without
         * being checked against them.
         */
        public final int subscriptionReplacementMode;

        /**
         * Source retention, so the annotation leaves nothing at run time; the constants are plain
         * ints, and there is none with value 4.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ReplacementMode {
            int UNKNOWN_REPLACEMENT_MODE = 0;
            int WITH_TIME_PRORATION = 1;
            int CHARGE_PRORATED_PRICE = 2;
            int WITHOUT_PRORATION = 3;
            int CHARGE_FULL_PRICE = 5;
            int DEFERRED = 6;
        }

        public SubscriptionUpdateParams(
                Optional<String> maybeOldPurchaseToken,
                Optional<String> maybeOriginalExternalTransactionId,
                int subscriptionReplacementMode
        ) {
            this.maybeOldPurchaseToken = maybeOldPurchaseToken;
            this.maybeOriginalExternalTransactionId = maybeOriginalExternalTransactionId;
            this.subscriptionReplacementMode = subscriptionReplacementMode;
        }

        public static final class Builder {
            public Optional<String> maybeOldPurchaseToken = Optional.empty();
            public Optional<String> maybeOriginalExternalTransactionId = Optional.empty();
            /**
             * Defaults to UNKNOWN_REPLACEMENT_MODE (0) when setSubscriptionReplacementMode is
             * never called.
             */
            public int subscriptionReplacementMode = ReplacementMode.UNKNOWN_REPLACEMENT_MODE;

            public Builder() {
            }

            /**
             * Copies an existing params object so that BillingFlowParams.Builder can check it
             * again in build.
             */
            public Builder(SubscriptionUpdateParams params) {
                maybeOldPurchaseToken = params.maybeOldPurchaseToken;
                maybeOriginalExternalTransactionId = params.maybeOriginalExternalTransactionId;
                subscriptionReplacementMode = params.subscriptionReplacementMode;
            }

            /**
             * Optional.of throws NullPointerException on null, so a null token fails here rather
             * than at build.
             */
            public Builder setOldPurchaseToken(String value) {
                maybeOldPurchaseToken = Optional.of(value);
                return this;
            }

            public Builder setOriginalExternalTransactionId(String value) {
                maybeOriginalExternalTransactionId = Optional.of(value);
                return this;
            }

            public Builder setSubscriptionReplacementMode(int value) {
                subscriptionReplacementMode = value;
                return this;
            }

            SubscriptionUpdateParams build() {
                // Both present is rejected first, so that case gets its own message.
                if (maybeOldPurchaseToken.isPresent()
                        && maybeOriginalExternalTransactionId.isPresent()) {
                    throw new IllegalArgumentException(
                            "Please provide Old SKU purchase information(token/id)"
                                    + " or original external transaction id, not both"
                    );
                }

                // Reached only when at most one is present, so equal flags mean neither was set.
                // For example, a token with no id gives true != false and passes.
                if ((maybeOldPurchaseToken.isPresent()
                        == maybeOriginalExternalTransactionId.isPresent()))
                {
                    throw new IllegalArgumentException(
                            "Old SKU purchase information(token/id) or original external transaction"
                                    + " id must be provided"
                    );
                }

                return new SubscriptionUpdateParams(
                        maybeOldPurchaseToken,
                        maybeOriginalExternalTransactionId,
                        subscriptionReplacementMode
                );
            }
        }

        public static Builder newBuilder() {
            return new Builder();
        }
    }

    /**
     * One product in the flow; build requires the ProductDetails and turns a missing offer token
     * into an empty string.
     */
    public static final class ProductDetailsParams {
        public final ProductDetails productDetails;
        public final String offerToken;

        public ProductDetails getProductDetails() {
            return productDetails;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public static final class Builder {
            public ProductDetails productDetails = null;
            public String offerToken = null;

            // Stores the trimmed token, or null when it is missing or empty.
            Builder setOfferToken(String value) {
                offerToken = Optional.ofNullable(value)
                        .map(String::trim)
                        .filter(token -> !TextUtils.isEmpty(token))
                        .orElse(null);
                return this;
            }

            // Takes the offer token from the one-time purchase offer, if there is one.
            public Builder setProductDetails(ProductDetails value) {
                this.productDetails = value;
                // A value with no one-time offer details, or with an empty offer id token, leaves
                // offerToken null. Because this overwrites the token, calling setOfferToken before
                // setProductDetails has no lasting effect.
                return setOfferToken(
                        Optional.ofNullable(
                                value.getOneTimePurchaseOfferDetails()
                        ).flatMap(
                                oneTimePurchaseOfferDetails -> Optional.of(
                                        oneTimePurchaseOfferDetails.getOfferIdToken()
                                ).filter(
                                        token -> !TextUtils.isEmpty(token)
                                )
                        ).orElse(null)
                );
            }

            public ProductDetailsParams build() throws IllegalArgumentException {
                // Only ProductDetails is required. For example, a null offerToken builds with
                // offerToken "", so a built object never holds a null token.
                if (productDetails == null) {
                    throw new IllegalArgumentException(
                            "ProductDetails is required for constructing ProductDetailsParams"
                    );
                }

                return new ProductDetailsParams(
                        productDetails,
                        offerToken == null ? "" : offerToken
                );
            }
        }

        public ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }
    }

    /**
     * When built through Builder, the optional string fields below are null when unset or given
     * empty, since its setters store null for empty input.
     */
    public final boolean isOfferPersonalized;
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;
    public final String developerPayload;
    public final String externalTransactionId;
    public final String externalTransactionToken;
    public final String trackingId;
    /**
     * Non-empty when built through Builder; every later entry was checked against the first
     * entry's product type and package name.
     */
    public final List<ProductDetailsParams> productDetailsParamsList;

    /**
     * Null when the builder was given no subscription update params.
     */
    public final SubscriptionUpdateParams subscriptionUpdateParams;
    public final Integer paymentMethodId;
    public final BillingFlowCanceller canceller;

    BillingFlowCanceller getCanceller() {
        return canceller;
    }

    public BillingFlowParams(
            boolean isOfferPersonalized,
            String obfuscatedAccountId,
            String obfuscatedProfileId,
            List<ProductDetailsParams> productDetailsParamsList,
            SubscriptionUpdateParams subscriptionUpdateParams,
            String developerPayload,
            String externalTransactionId,
            String externalTransactionToken,
            String trackingId,
            Integer paymentMethodId,
            BillingFlowCanceller canceller
    ) {
        this.isOfferPersonalized = isOfferPersonalized;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.productDetailsParamsList = productDetailsParamsList;
        this.subscriptionUpdateParams = subscriptionUpdateParams;
        this.developerPayload = developerPayload;
        this.externalTransactionId = externalTransactionId;
        this.externalTransactionToken = externalTransactionToken;
        this.trackingId = trackingId;
        this.paymentMethodId = paymentMethodId;
        this.canceller = canceller;
    }

    /**
     * Returns a builder instance for building a {@link BillingFlowParams} object.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Helps build and configure an instance of {@link BillingFlowParams}.
     *
     * <p>Use {@link #newBuilder()} to create an instance of {@link Builder}.
     *
     * <p>Create and configure a {@link BillingFlowParams} object using the {@link Builder}
     * instance.
     *
     */
    public static final class Builder {
        public boolean isOfferPersonalized = false;
        public String obfuscatedAccountId = null;
        public String obfuscatedProfileId = null;
        public String developerPayload = null;
        public String externalTransactionId = null;
        public String externalTransactionToken = null;
        public String trackingId = null;
        public Integer paymentMethodId = null;
        /**
         * Empty until a non-empty list is set. An empty list passed to the setter is not rejected
         * there; it fails later in build.
         */
        public Optional<List<ProductDetailsParams>> maybeProductDetailsParamsList =
                Optional.empty();

        /**
         * Kept as a builder so the one-identifier check runs in build rather than when set; null
         * means no update params.
         */
        public SubscriptionUpdateParams.Builder subscriptionUpdateParamsBuilder;
        public BillingFlowCanceller canceller;

        /**
         * Not intended for external use.
         */
        Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
            this.isOfferPersonalized = isOfferPersonalized;
            return this;
        }

        /**
         * Specifies an optional obfuscated string  that is uniquely associated with the user's
         * account in your app.
         */
        public Builder setObfuscatedAccountId(final String obfuscatedAccountId) {
            // TextUtils.isEmpty is true for both null and zero length, so both store null; a
            // string of spaces is kept as given.
            this.obfuscatedAccountId =
                    TextUtils.isEmpty(obfuscatedAccountId) ? null : obfuscatedAccountId;
            return this;
        }

        /**
         * Specifies an optional obfuscated string that is uniquely associated with the user's
         * profile in your app.
         */
        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId =
                    TextUtils.isEmpty(obfuscatedProfileId) ? null : obfuscatedProfileId;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = TextUtils.isEmpty(developerPayload)
                    ? null
                    : developerPayload;
            return this;
        }

        public Builder setExternalTransactionId(String externalTransactionId) {
            this.externalTransactionId = TextUtils.isEmpty(externalTransactionId)
                    ? null
                    : externalTransactionId;
            return this;
        }

        public Builder setTrackingId(String trackingId) {
            this.trackingId = TextUtils.isEmpty(trackingId) ? null : trackingId;
            return this;
        }

        public Builder setForcePaymentMethodId(Integer value) {
            this.paymentMethodId = value;
            return this;
        }

        /**
         * Not intended for external use.
         */
        Builder setExternalTransactionToken(String externalTransactionToken) {
            this.externalTransactionToken = TextUtils.isEmpty(externalTransactionToken)
                    ? null : externalTransactionToken;
            return this;
        }

        public Builder setProductDetailsParamsList(
                List<ProductDetailsParams> productDetailsParamsList
        ) {
            // Copies into a new ArrayList, so later changes to the caller's list do not reach the
            // built params; an empty list leaves the field empty.
            this.maybeProductDetailsParamsList = Optional.of(productDetailsParamsList)
                    .filter(list -> !list.isEmpty())
                    .map(ArrayList::new);

            return this;
        }

        /**
         * Not intended for external use.
         */
        Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            subscriptionUpdateParamsBuilder =
                    new SubscriptionUpdateParams.Builder(params);
            return this;
        }

        public Builder setCanceller(BillingFlowCanceller canceller) {
            this.canceller = canceller;

            return this;
        }

        public BillingFlowParams build() {
            // An empty Optional, meaning no non-empty list was set, ends in the orElseThrow below.
            return maybeProductDetailsParamsList.map(
                    productDetailsParamsList -> {
                        // The setter stores only non-empty lists, so index 0 exists; a null first
                        // entry, or one whose ProductDetails is null, ends in the exception below.
                        var productDetails = Optional.ofNullable(
                                productDetailsParamsList.get(0)
                        ).map(
                                ProductDetailsParams::getProductDetails
                        );

                        if (!productDetails.isPresent()) {
                            throw new IllegalArgumentException(
                                    "ProductDetailsParams cannot be null"
                            );
                        }

                        var productDetailsValue = productDetails.get();

                        var productType = productDetailsValue.getProductType();
                        var packageName = productDetailsValue.getPackageDisplayName();
                        // Checks entries after the first, in order, and keeps only the first
                        // problem found. An entry fails if it is null, if its type differs from
                        // the first's and is not play_pass_subs, or if its package display name
                        // differs. For example, with first type A, a play_pass_subs entry passes
                        // and a type B entry fails.
                        var error = productDetailsParamsList.stream().skip(1).map(
                                productDetailsParams -> {
                                    if (productDetailsParams == null) {
                                        return Error.of("ProductDetailsParams cannot be null");
                                    }

                                    var otherProductDetails = productDetailsParams.getProductDetails();

                                    if (!otherProductDetails.getProductType().equals("play_pass_subs")
                                            && !otherProductDetails.getProductType().equals(productType)) {
                                        return Error.of(
                                                "All products must have same ProductType"
                                        );
                                    }

                                    if (!otherProductDetails.getPackageDisplayName().equals(packageName)) {
                                        return Error.of(
                                                "All products must have the same package name"
                                        );
                                    }

                                    return null;
                                }
                        ).filter(
                                Objects::nonNull
                        ).findFirst();

                        if (error.isPresent()) {
                            throw new IllegalArgumentException(error.get().toString());
                        }

                        // subscriptionUpdateParamsBuilder.build() throws IllegalArgumentException
                        // here if the stored params hold both identifiers or neither.
                        return new BillingFlowParams(
                                isOfferPersonalized,
                                this.obfuscatedAccountId,
                                this.obfuscatedProfileId,
                                productDetailsParamsList,
                                subscriptionUpdateParamsBuilder != null
                                        ? subscriptionUpdateParamsBuilder.build()
                                        : null,
                                this.developerPayload,
                                this.externalTransactionId,
                                this.externalTransactionToken,
                                this.trackingId,
                                this.paymentMethodId,
                                this.canceller
                        );
                    }
            ).orElseThrow(
                    () -> new IllegalArgumentException("ProductDetailsParams list cannot be empty")
            );
        }
    }
}
