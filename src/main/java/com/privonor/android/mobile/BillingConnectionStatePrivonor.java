/*
 * Models the billing connection as a set of state objects. Disconnected, Connecting and Closed are
 * lazily created singletons, and Connected carries a JWTCache. The two IAuthenticated kinds add an
 * auth future, three managers and an optional purchases query future on top of a Connected. Their
 * fields are final, so the with... methods return a new object with one future replaced and every
 * other reference carried over. AuthenticatedWithProducts wraps an Authenticated and forwards each
 * auth and manager accessor to it, adding a virtual item future and a map of product requests. Of
 * the states here, only Connecting answers asConnecting with a value, so callers can test for that
 * state without instanceof.
 */
package com.privonor.android.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BillingConnectionStatePrivonor {
    /**
     * Common base for states that hold a JWTCache: Connected owns it directly, and the
     * authenticated states reach it through their Connected.
     */
    public static abstract class IConnected extends IBillingConnectionStatePrivonor {
        abstract JWTCache getJWTCache();
    }

    /**
     * Shared view of both authenticated states, so callers can read the auth future, managers and
     * purchases query future, or swap either future, without knowing which of the two they hold.
     */
    public static abstract class IAuthenticated extends IConnected {
        /**
         * Holder class: the JVM initialises it, and so builds these fields, only when
         * getStaticName first reads them. The list must name every IAuthenticated subclass for the
         * group label to cover them all.
         */
        private static final class Internal {
            public static final List<String> ALL_NAMES = Stream.of(
                    Authenticated.getStaticName(),
                    AuthenticatedWithProducts.getStaticName()
            ).collect(Collectors.toList());
            public static final String ALL_JOINED_NAMES = String.format(
                    "[%s]",
                    ListUtils.reduceToString(ALL_NAMES, ", ")
            );
        }

        /**
         * Returns one label for the whole group: the two subclass names joined by
         * ListUtils.reduceToString with ", " and wrapped in square brackets.
         */
        public static String getStaticName() {
            return Internal.ALL_JOINED_NAMES;
        }

        abstract CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture();

        /**
         * Optional because an Authenticated may be constructed with a null event manager.
         */
        abstract Optional<PrivonorEventManager> getEventManager();
        abstract PrivonorPurchaseManager getPurchaseManager();
        abstract PrivonorStoreManager getStoreManager();

        /**
         * Empty until a purchases query future has been attached, for example through
         * withPurchasesQueryFutureI.
         */
        public abstract Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>>
        getPurchasesQueryFuture();

        /**
         * Returns the Connected state this one was built on, with the same JWTCache, leaving the
         * authentication data behind.
         */
        abstract Connected toConnected();

        /**
         * Returns a new state of the same kind with only the auth future replaced; the receiver
         * keeps its old future.
         */
        abstract IAuthenticated withAuthFutureI(
                CompletableFuture<Either<BillingResult, AuthPayload>> future
        );

        /**
         * Same copy-on-change rule as withAuthFutureI, for the purchases query future; public for
         * callers that only hold an IAuthenticated.
         */
        public abstract IAuthenticated withPurchasesQueryFutureI(
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture
        );
    }

    /**
     * Stateless state for no connection; getInstance returns the one instance from InstanceHolder,
     * so states can be compared by reference.
     */
    public static final class Disconnected extends IBillingConnectionStatePrivonor {
        public static Disconnected getInstance() {
            return InstanceHolder.instance;
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }

        /**
         * Lazy holder idiom: the instance is created when getInstance first touches this class.
         */
        private static final class InstanceHolder {
            public static final Disconnected instance = new Disconnected();
        }
    }

    /**
     * Singleton for a connection attempt in progress; its toString is a fixed literal rather than
     * the runtime class name.
     */
    public static final class Connecting extends IBillingConnectionStatePrivonor {
        private static final class InstanceHolder {
            public static final String STATIC_NAME = "Connecting";
            public static final Connecting instance = new Connecting();
        }

        public static Connecting getInstance() {
            return InstanceHolder.instance;
        }

        public static String getStaticName() {
            return InstanceHolder.STATIC_NAME;
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.of(this);
        }

        @Override
        public String toString() {
            return getStaticName();
        }
    }

    /**
     * Not a singleton: each Connected keeps the JWTCache passed to it, and the authenticated
     * states hold this object to reach that cache.
     */
    public static final class Connected extends IConnected {
        public final JWTCache jwtCache;

        public Connected(JWTCache jwtCache) {
            this.jwtCache = jwtCache;
        }

        public static String getStaticName() {
            return Connected.class.getSimpleName();
        }

        @Override
        JWTCache getJWTCache() {
            return jwtCache;
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return Connected.getStaticName();
        }
    }

    /**
     * Singleton for a closed connection, built lazily through its holder like Disconnected.
     */
    public static final class Closed extends IBillingConnectionStatePrivonor {
        public static Closed getInstance() {
            return InstanceHolder.instance;
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return Closed.class.getSimpleName();
        }

        private static final class InstanceHolder {
            public static final Closed instance = new Closed();
        }
    }

    /**
     * Base authenticated state: the Connected it came from, the auth future, the three managers
     * and an optional purchases query future.
     */
    public static final class Authenticated extends IAuthenticated {
        public final Connected connected;
        public final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture;
        public final PrivonorEventManager eventManager;
        public final PrivonorPurchaseManager purchaseManager;
        public final PrivonorStoreManager storeManager;
        public final CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture;

        /**
         * Starts with a null purchases query future, so getPurchasesQueryFuture returns empty
         * until withPurchasesQueryFuture supplies one.
         */
        public Authenticated(
                Connected connected,
                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture,
                PrivonorEventManager eventManager,
                PrivonorPurchaseManager purchaseManager,
                PrivonorStoreManager storeManager
        ) {
            this(
                    connected,
                    authFuture,
                    eventManager,
                    purchaseManager,
                    storeManager,
                    null
            );
        }

        public Authenticated(
                Connected connected,
                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture,
                PrivonorEventManager eventManager,
                PrivonorPurchaseManager purchaseManager,
                PrivonorStoreManager storeManager,
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture
        ) {
            this.connected = connected;
            this.authFuture = authFuture;
            this.eventManager = eventManager;
            this.purchaseManager = purchaseManager;
            this.storeManager = storeManager;
            this.purchasesQueryFuture = purchasesQueryFuture;
        }

        @Override
        CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture() {
            return authFuture;
        }

        /**
         * Wrapped with ofNullable because the constructors store whatever event manager they are
         * given, null included.
         */
        @Override
        Optional<PrivonorEventManager> getEventManager() {
            return Optional.ofNullable(eventManager);
        }

        @Override
        PrivonorPurchaseManager getPurchaseManager() {
            return purchaseManager;
        }

        @Override
        PrivonorStoreManager getStoreManager() {
            return storeManager;
        }

        @Override
        public Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>>
        getPurchasesQueryFuture() {
            return Optional.ofNullable(purchasesQueryFuture);
        }

        public static String getStaticName() {
            return Authenticated.class.getSimpleName();
        }

        @Override
        JWTCache getJWTCache() {
            return connected.getJWTCache();
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return Authenticated.getStaticName();
        }

        @Override
        Connected toConnected() {
            return connected;
        }

        @Override
        IAuthenticated withAuthFutureI(CompletableFuture<Either<BillingResult, AuthPayload>> future) {
            return withAuthFuture(future);
        }

        @Override
        public IAuthenticated withPurchasesQueryFutureI(
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> future
        ) {
            return withPurchasesQueryFuture(future);
        }

        /**
         * Copy that swaps only the auth future. For example, a state holding query future Q that
         * is given auth future F still reports Q.
         */
        Authenticated withAuthFuture(
                CompletableFuture<Either<BillingResult, AuthPayload>> future
        ) {
            return new Authenticated(
                    connected,
                    future,
                    eventManager,
                    purchaseManager,
                    storeManager,
                    purchasesQueryFuture
            );
        }

        /**
         * Copy that swaps only the purchases query future; passing null clears it, since the
         * getter wraps the field with ofNullable.
         */
        public Authenticated withPurchasesQueryFuture(
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>
                        future
        ) {
            return new Authenticated(
                    connected,
                    authFuture,
                    eventManager,
                    purchaseManager,
                    storeManager,
                    future
            );
        }
    }

    /**
     * Authenticated state plus a product fetch: wraps an Authenticated and forwards every auth and
     * manager accessor to it.
     */
    public static final class AuthenticatedWithProducts extends IAuthenticated {
        public final Authenticated authenticated;
        public final CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture;
        /**
         * Product requests keyed by their params signature. The map is passed on by reference when
         * the state is copied, so every copy made through withAuthenticated shares the same
         * entries.
         */
        public final HashMap<QueryProductDetailsParams.Signature, QueryProductsDetailsRequest> productsRequests;

        public AuthenticatedWithProducts(
                Authenticated authenticated,
                CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture
        ) {
            // Starts with an empty map of initial capacity 4.
            this(
                    authenticated,
                    fetchedVirtualItemsFuture,
                    new HashMap<>(4)
            );
        }

        public AuthenticatedWithProducts(
                Authenticated authenticated,
                CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture,
                HashMap<QueryProductDetailsParams.Signature, QueryProductsDetailsRequest> productsRequests
        ) {
            this.authenticated = authenticated;
            this.fetchedVirtualItemsFuture = fetchedVirtualItemsFuture;
            this.productsRequests = productsRequests;
        }

        public static String getStaticName() {
            return AuthenticatedWithProducts.class.getSimpleName();
        }

        @Override
        CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture() {
            return authenticated.authFuture;
        }

        @Override
        Optional<PrivonorEventManager> getEventManager() {
            return authenticated.getEventManager();
        }

        @Override
        PrivonorPurchaseManager getPurchaseManager() {
            return authenticated.getPurchaseManager();
        }

        @Override
        PrivonorStoreManager getStoreManager() {
            return authenticated.getStoreManager();
        }

        @Override
        public Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>>
                getPurchasesQueryFuture()
        {
            return authenticated.getPurchasesQueryFuture();
        }

        /**
         * Resolves through toConnected to the wrapped Authenticated's Connected, so both
         * authenticated states return the same cache.
         */
        @Override
        JWTCache getJWTCache() {
            return toConnected().getJWTCache();
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return AuthenticatedWithProducts.getStaticName();
        }

        @Override
        Connected toConnected() {
            return authenticated.toConnected();
        }

        /**
         * Rebuilds the inner Authenticated with the new auth future, then rewraps it, keeping the
         * fetched items future and the same request map.
         */
        @Override
        IAuthenticated withAuthFutureI(CompletableFuture<Either<BillingResult, AuthPayload>> future) {
            return withAuthenticated(authenticated.withAuthFuture(future));
        }

        @Override
        public IAuthenticated withPurchasesQueryFutureI(
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> future
        ) {
            return withAuthenticated(authenticated.withPurchasesQueryFuture(future));
        }

        /**
         * Replaces only the wrapped Authenticated; the fetched virtual items future and the
         * productsRequests map object carry over unchanged.
         */
        public AuthenticatedWithProducts withAuthenticated(Authenticated authenticated) {
            return new AuthenticatedWithProducts(
                    authenticated,
                    fetchedVirtualItemsFuture,
                    productsRequests
            );
        }
    }
}
