/*
 * Holds an immutable set of seven optional RetryProfile overrides: one default and one each for
 * pending order status queries, order creation, authentication, product queries, purchase queries
 * and purchase consumption. A null field means no override is set. Every with-method goes through
 * copyWith, which copies all fields into a mutable ProxyState, lets a lambda reassign one of them,
 * and builds a new RetryPolicies, so the receiver never changes. getDefault returns a shared
 * instance with all seven fields null, created lazily by a holder class. toString lists every
 * field by name and prints n/a for unset ones.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.function.Consumer;

public final class RetryPolicies {
    /**
     * Each getter returns the field as stored, so a null result means that operation has no
     * override. The getters add nothing over reading the public final fields directly.
     */
    public RetryProfile getDefaultRetryProfileOverride() {
        return defaultRetryProfileOverride;
    }

    public RetryProfile getPendingOrderStatusQueryRetryProfileOverride() {
        return pendingOrderStatusQueryRetryProfileOverride;
    }

    public RetryProfile getCreateOrderRetryProfileOverride() {
        return createOrderRetryProfileOverride;
    }

    public RetryProfile getAuthenticateRetryProfileOverride() {
        return authenticateRetryProfileOverride;
    }

    public RetryProfile getQueryProductsRetryProfileOverride() {
        return queryProductsRetryProfileOverride;
    }

    public RetryProfile getQueryPurchasesRetryProfileOverride() {
        return queryPurchasesRetryProfileOverride;
    }

    public RetryProfile getConsumePurchasesRetryProfileOverride() {
        return consumePurchasesRetryProfileOverride;
    }

    /**
     * Create new object with updated 'defaultRetryProfileOverride' value
     * @param value New value
     * @return New object
     */
    public RetryPolicies withDefaultRetryProfileOverride(RetryProfile value) {
        // Only the field assigned in the lambda changes and the rest carry over from this
        // instance. For example, getDefault().withCreateOrderRetryProfileOverride(p) yields an
        // instance whose only non-null field is createOrderRetryProfileOverride, while
        // getDefault() itself stays all-null.
        return copyWith(proxy -> proxy.defaultRetryProfileOverride = value);
    }

    /**
     * Create new object with updated 'pendingOrderStatusQueryRetryProfileOverride' value
     * @param value New value
     * @return New object
     */
    public RetryPolicies withPendingOrderStatusQueryRetryProfileOverride(RetryProfile value) {
        return copyWith(proxy -> proxy.pendingOrderStatusQueryRetryProfileOverride = value);
    }

    /**
     * Create new object with updated 'createOrderRetryProfileOverride' value
     * @param value New value
     * @return New object
     */
    public RetryPolicies withCreateOrderRetryProfileOverride(RetryProfile value) {
        return copyWith(proxy -> proxy.createOrderRetryProfileOverride = value);
    }

    /**
     * Create new object with updated 'authenticateRetryProfileOverride' value
     * @param value New value
     * @return New object
     */
    public RetryPolicies withAuthenticateRetryProfileOverride(RetryProfile value) {
        return copyWith(proxy -> proxy.authenticateRetryProfileOverride = value);
    }

    /**
     * Create new object with updated 'queryProductsRetryProfileOverride' value
     * @param value New value
     * @return New object
     */
    public RetryPolicies withQueryProductsRetryProfileOverride(RetryProfile value) {
        return copyWith(proxy -> proxy.queryProductsRetryProfileOverride = value);
    }

    /**
     * Create new object with updated 'queryPurchasesRetryProfileOverride' value
     * @param value New value
     * @return New object
     */
    public RetryPolicies withQueryPurchasesRetryProfileOverride(RetryProfile value) {
        return copyWith(proxy -> proxy.queryPurchasesRetryProfileOverride = value);
    }

    /**
     * Create new object with updated 'consumePurchasesRetryProfileOverride' value
     * @param value New value
     * @return New object
     */
    public RetryPolicies withConsumePurchasesRetryProfileOverride(RetryProfile value) {
        return copyWith(proxy -> proxy.consumePurchasesRetryProfileOverride = value);
    }

    @Override
    public String toString() {

        // Each line renders one field as its label, a colon and the profile's own toString, or n/a
        // when the field is null. For getDefault() all seven entries read n/a.
        String defaultRetryProfileOverrideStr = "DefaultRetryProfileOverride: " + (defaultRetryProfileOverride != null ? defaultRetryProfileOverride : "n/a");
        String pendingOrderStatusQueryRetryProfileOverrideStr = "PendingOrderStatusQueryRetryProfileOverride: " + (pendingOrderStatusQueryRetryProfileOverride != null ? pendingOrderStatusQueryRetryProfileOverride : "n/a");
        String createOrderRetryProfileOverrideStr = "CreateOrderRetryProfileOverride: " + (createOrderRetryProfileOverride != null ? createOrderRetryProfileOverride : "n/a");
        String authenticateRetryProfileOverrideStr = "AuthenticateRetryProfileOverride: " + (authenticateRetryProfileOverride != null ? authenticateRetryProfileOverride : "n/a");
        String queryProductsRetryProfileOverrideStr = "QueryProductsRetryProfileOverride: " + (queryProductsRetryProfileOverride != null ? queryProductsRetryProfileOverride : "n/a");
        String queryPurchasesRetryProfileOverrideStr = "QueryPurchasesRetryProfileOverride: " + (queryPurchasesRetryProfileOverride != null ? queryPurchasesRetryProfileOverride : "n/a");
        String consumePurchasesRetryProfileOverrideStr = "ConsumePurchasesRetryProfileOverride: " + (consumePurchasesRetryProfileOverride != null ? consumePurchasesRetryProfileOverride : "n/a");

        // The list order matches the field declaration order. How the seven strings are joined is
        // left to ListUtils.reduceToString.
        return ListUtils.reduceToString(List.of(
                defaultRetryProfileOverrideStr,
                pendingOrderStatusQueryRetryProfileOverrideStr,
                createOrderRetryProfileOverrideStr,
                authenticateRetryProfileOverrideStr,
                queryProductsRetryProfileOverrideStr,
                queryPurchasesRetryProfileOverrideStr,
                consumePurchasesRetryProfileOverrideStr));
    }

    /**
     * Get default object
     * @return Default object
     */
    public static RetryPolicies getDefault() {
        // The holder class is initialized only when it is first touched here, so the shared
        // all-null instance is built on the first call and reused afterwards.
        return DefaultInstanceHolder.INSTANCE;
    }

    /**
     * Takes the seven profiles in declaration order and stores them as given. Any of them may be
     * null, which is how the default instance marks every operation as unset.
     */
    public RetryPolicies(
            RetryProfile defaultRetryProfileOverride,
            RetryProfile pendingOrderStatusQueryRetryProfileOverride,
            RetryProfile createOrderRetryProfileOverride,
            RetryProfile authenticateRetryProfileOverride,
            RetryProfile queryProductsRetryProfileOverride,
            RetryProfile queryPurchasesRetryProfileOverride,
            RetryProfile consumePurchasesRetryProfileOverride) {

        this.defaultRetryProfileOverride = defaultRetryProfileOverride;
        this.pendingOrderStatusQueryRetryProfileOverride = pendingOrderStatusQueryRetryProfileOverride;
        this.createOrderRetryProfileOverride = createOrderRetryProfileOverride;
        this.authenticateRetryProfileOverride = authenticateRetryProfileOverride;
        this.queryProductsRetryProfileOverride = queryProductsRetryProfileOverride;
        this.queryPurchasesRetryProfileOverride = queryPurchasesRetryProfileOverride;
        this.consumePurchasesRetryProfileOverride = consumePurchasesRetryProfileOverride;
    }

    /**
     * This is the copy-and-modify step behind every with-method. The proxy starts as an exact copy
     * of this instance, updateFn reassigns the fields it wants, and a new RetryPolicies is built
     * from the proxy, so this instance is never mutated.
     */
    private RetryPolicies copyWith(Consumer<ProxyState> updateFn) {
        ProxyState proxy = new ProxyState(this);
        // updateFn runs before the new instance is constructed, so any field it leaves alone keeps
        // this instance's value.
        updateFn.accept(proxy);
        return proxy.toRetryPolicies();
    }

    /**
     * The fields are public and final, so they can be read directly but never reassigned. Any
     * change to the overrides therefore means a new instance.
     */
    public final RetryProfile defaultRetryProfileOverride;
    public final RetryProfile pendingOrderStatusQueryRetryProfileOverride;
    public final RetryProfile createOrderRetryProfileOverride;
    public final RetryProfile authenticateRetryProfileOverride;
    public final RetryProfile queryProductsRetryProfileOverride;
    public final RetryProfile queryPurchasesRetryProfileOverride;
    public final RetryProfile consumePurchasesRetryProfileOverride;

    // Mutable copy of the fields, used by copyWith to build an updated instance
    private static final class ProxyState {

        /**
         * These are non-final mirrors of the outer fields, so a lambda in copyWith can assign one
         * of them. The names and set of fields must stay in step with the outer class.
         */
        public RetryProfile defaultRetryProfileOverride;
        public RetryProfile pendingOrderStatusQueryRetryProfileOverride;
        public RetryProfile createOrderRetryProfileOverride;
        public RetryProfile authenticateRetryProfileOverride;
        public RetryProfile queryProductsRetryProfileOverride;
        public RetryProfile queryPurchasesRetryProfileOverride;
        public RetryProfile consumePurchasesRetryProfileOverride;

        /**
         * Copies every field from origin. A field added to the outer class but not copied here
         * would reset to null on every with-call.
         */
        public ProxyState(RetryPolicies origin) {
            defaultRetryProfileOverride = origin.defaultRetryProfileOverride;
            pendingOrderStatusQueryRetryProfileOverride = origin.pendingOrderStatusQueryRetryProfileOverride;
            createOrderRetryProfileOverride = origin.createOrderRetryProfileOverride;
            authenticateRetryProfileOverride = origin.authenticateRetryProfileOverride;
            queryProductsRetryProfileOverride = origin.queryProductsRetryProfileOverride;
            queryPurchasesRetryProfileOverride = origin.queryPurchasesRetryProfileOverride;
            consumePurchasesRetryProfileOverride = origin.consumePurchasesRetryProfileOverride;
        }

        /**
         * Passes the fields in the order of the outer constructor's parameters. All seven share
         * one type, so a swapped pair would still compile.
         */
        public RetryPolicies toRetryPolicies() {
            return new RetryPolicies(
                    defaultRetryProfileOverride,
                    pendingOrderStatusQueryRetryProfileOverride,
                    createOrderRetryProfileOverride,
                    authenticateRetryProfileOverride,
                    queryProductsRetryProfileOverride,
                    queryPurchasesRetryProfileOverride,
                    consumePurchasesRetryProfileOverride
            );
        }
    }

    private static final class DefaultInstanceHolder {
        /**
         * With all seven overrides null, the default policy set overrides nothing.
         */
        public static final RetryPolicies INSTANCE = new RetryPolicies(
                null, null, null, null, null, null, null);

        public DefaultInstanceHolder() {}
    }
}
