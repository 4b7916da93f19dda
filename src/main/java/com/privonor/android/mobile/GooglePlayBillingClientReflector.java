/*
 * Finds the Google Play Billing library classes by reflection at run time and, when they are
 * present, builds and connects a billing client without any compile-time reference to that
 * library. create checks that the three core classes, and any extra classes a feature level needs,
 * load through the shared class loader, then returns a reflector holding them. connect uses those
 * classes to configure and build the client, registers a proxy state listener and returns a future
 * that ends with a Client wrapper or an error. findClass and getClassLoader are the lookup path
 * for every step, and BillingResult.parse reads the setup response the same way.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public final class GooglePlayBillingClientReflector {

    public static final String BASE_PACKAGE_NAME = "com.android.billingclient.api";

    /**
     * Set lazily by getClassLoader; because it uses compareAndSet, the first loader stored is kept
     * for the whole process and every later lookup goes through it.
     */
    public static final AtomicReference<ClassLoader> classLoader = new AtomicReference<>();

    public final FeatureLevel featureLevel;

    public final BillingClientClasses billingClientClasses;

    /**
     * Feature-level classes keyed by simple name, e.g. "BillingConfig" for FEATURE_LEVEL_61; it is
     * empty for any other level.
     */
    public final Map<String, Class<?>> additionalClasses;

    /**
     * Returns at once; the future is completed later from the state listener callbacks, or
     * immediately with a Left if a reflective step throws before startConnection.
     */
    public CompletableFuture<Either<Error, Client>> connect(Context context) {
        final CompletableFuture<Either<Error, Client>> future = new CompletableFuture<>();
        try {
            final ClassLoader classLoader = getClassLoader();
            final BillingClientClasses billingClientClasses = getBillingClientClasses();
            final Class<?> billingClientClass = billingClientClasses.getBillingClientClass();
            final Object billingClientBuilder = billingClientClass.getMethod("newBuilder", Context.class).invoke(null, context);
            // The listener is a no-op proxy, so purchase updates delivered to this client are
            // discarded.
            final Object purchasesUpdatedListener = ReflectionProxyUtils.newNoOpProxy(classLoader, billingClientClasses.getPurchasesUpdatedListenerClass());
            Objects.requireNonNull(billingClientBuilder);
            final Class<?> billingClientBuilderClass = billingClientBuilder.getClass();
            billingClientBuilderClass.getMethod("setListener", billingClientClasses.getPurchasesUpdatedListenerClass()).invoke(billingClientBuilder, purchasesUpdatedListener);
            // Not every linked billing library version has this method
            try {
                billingClientBuilderClass.getMethod("enableAutoServiceReconnection").invoke(billingClientBuilder);
            } catch (Exception ignore) {
            }
            // Newer libraries take a PendingPurchasesParams object; if that class is absent, the
            // no-argument enablePendingPurchases overload is used instead. A failure here is only
            // logged, so the client is still built and connected without pending purchases
            // enabled.
            try {
                final Optional<? extends Class<?>> pendingPurchasesParamsClassOptional = findClass("PendingPurchasesParams");
                if (pendingPurchasesParamsClassOptional.isPresent()) {
                    final Class<?> pendingPurchasesParamsClass = pendingPurchasesParamsClassOptional.get();
                    final Object pendingPurchasesParamsBuilder = pendingPurchasesParamsClass.getMethod("newBuilder").invoke(null);
                    Objects.requireNonNull(pendingPurchasesParamsBuilder);
                    final Class<?> pendingPurchasesParamsBuilderClass = pendingPurchasesParamsBuilder.getClass();
                    pendingPurchasesParamsBuilderClass.getMethod("enableOneTimeProducts").invoke(pendingPurchasesParamsBuilder);
                    final Object pendingPurchasesParams = pendingPurchasesParamsBuilderClass.getMethod("build").invoke(pendingPurchasesParamsBuilder);
                    Objects.requireNonNull(pendingPurchasesParams);
                    billingClientBuilderClass.getMethod("enablePendingPurchases", pendingPurchasesParamsClass).invoke(billingClientBuilder, pendingPurchasesParams);
                } else {
                    billingClientBuilderClass.getMethod("enablePendingPurchases").invoke(billingClientBuilder);
                }
            } catch (Exception exception) {
                Logger.errorD(Error.of(exception));
            }
            // build runs only after all optional settings have been applied to the builder.
            final Object billingClient = billingClientBuilderClass.getMethod("build").invoke(billingClientBuilder);
            Objects.requireNonNull(billingClient);
            // Handlers are keyed by listener method name; the proxy sends each
            // BillingClientStateListener callback to the lambda with that name.
            final Map<String, ReflectionProxyUtils.VoidMethodHandler> methodHandlers = new HashMap<>();
            methodHandlers.put("onBillingSetupFinished", (proxy, method, methodArgs) -> {
                // Guards against a setup callback that carries no BillingResult argument.
                if ((methodArgs == null) || (methodArgs.length <= 0)) {
                    FutureUtils.completeAsError(future, "Unexpected Google Play Billing connection response signature");
                } else {
                    // parse counts as success only a response code equal to
                    // BillingResponseCode.OK.
                    final Either<Error, BillingResult> responseEither = BillingResult.parse(methodArgs[0]);
                    responseEither.voidFold(
                            error -> FutureUtils.completeAsLeft(future, error),
                            response -> {
                                if (response.isSuccess()) {
                                    // Client keeps the built billingClient so the caller can later
                                    // end the connection.
                                    FutureUtils.completeAsRight(future, new Client(billingClient));
                                } else {
                                    FutureUtils.completeAsError(future, "Failed to connect to Google Play services");
                                }
                            }
                    );
                }
            });
            methodHandlers.put("onBillingServiceDisconnected", (proxy, method, methodArgs) -> {
                // A disconnect that arrives after setup has already completed the future is
                // ignored here, so a successful connection is not turned into an error.
                if (!future.isDone()) {
                    FutureUtils.completeAsLeft(future, Error.of("Google Play Billing services have disconnected"));
                }
            });
            final Object billingClientStateListener = ReflectionProxyUtils.newVoidListenerProxy(classLoader, billingClientClasses.getBillingClientStateListenerClass(), methodHandlers);
            Objects.requireNonNull(billingClientStateListener);
            // startConnection is invoked last, once both listeners exist, because callbacks can
            // arrive any time after it.
            billingClientClass.getMethod("startConnection", billingClientClasses.getBillingClientStateListenerClass()).invoke(billingClient, billingClientStateListener);
        } catch (Exception e) {
            // Catches missing methods, invocation failures and the requireNonNull checks above.
            FutureUtils.completeAsLeft(future, Error.of(e, "Failed to connect to Google Play Billing services"));
        }
        return future;
    }

    public FeatureLevel getFeatureLevel() {
        return featureLevel;
    }

    public BillingClientClasses getBillingClientClasses() {
        return billingClientClasses;
    }

    public Map<String, Class<?>> getAdditionalClasses() {
        return additionalClasses;
    }

    /**
     * Classes are resolved in order: BillingClient, PurchasesUpdatedListener,
     * BillingClientStateListener; if any is absent the result is the "not linked" Left. Then the
     * feature level's extra classes are checked, and a missing one yields a Left naming the
     * minimum library version, e.g. "6.1.0" from toVersionString for FEATURE_LEVEL_61.
     */
    public static Either<Error, GooglePlayBillingClientReflector> create(FeatureLevel featureLevel) {
        return Either.ofOptional(
                        findClass("BillingClient").flatMap(billingClientClass ->
                                findClass("PurchasesUpdatedListener").flatMap(purchasesUpdatedListenerClass ->
                                        findClass("BillingClientStateListener")
                                                .map(billingClientStateListenerClass ->
                                                        new BillingClientClasses(billingClientClass,
                                                                purchasesUpdatedListenerClass,
                                                                billingClientStateListenerClass))
                                )
                        ),
                        () -> Error.of("Google Play Billing is not linked (make sure that it's linked via 'implementation' in your Gradle build script and" +
                                "not stripped away by ProGuard or R8)")
                )
                .flatMapRight(billingClientClasses -> {
                    final List<Class<?>> additionalClasses;
                    switch (featureLevel) {
                        case FEATURE_LEVEL_61:
                            // All three classes must load; null marks that at least one is
                            // missing.
                            additionalClasses = findClass("GetBillingConfigParams").flatMap(getBillingConfigParamsClass -> {
                                return findClass("BillingConfigResponseListener").flatMap(billingConfigResponseListenerClass -> {
                                    return findClass("BillingConfig").map(billingConfigClass -> {
                                        return List.of(getBillingConfigParamsClass,
                                                billingConfigResponseListenerClass,
                                                billingConfigClass);
                                    });
                                });
                            }).orElse(null);
                            break;
                        default:
                            additionalClasses = Collections.emptyList();
                    }
                    if (additionalClasses == null) {
                        return Either.left(Error.of("The linked Google Play Billing doesn't support feature level %s (make sure at least 'com.android.billingclient:billing:%s' is added as a dependency " +
                                "to your Gradle build script)", featureLevel, featureLevel.toVersionString()));
                    }
                    return Either.right(new GooglePlayBillingClientReflector(featureLevel,
                            billingClientClasses,
                            additionalClasses.stream().collect(Collectors.toMap(Class::getSimpleName, clazz -> clazz))));
                });
    }

    /**
     * A short name such as "BillingResult" becomes "com.android.billingclient.api.BillingResult",
     * while a name starting with "com." is taken as fully qualified. Nested classes use "$", e.g.
     * "BillingClient$BillingResponseCode". Classes load without static initialization, and a null
     * or empty name gives an empty Optional.
     */
    public static Optional<Class<?>> findClass(String name) {
        if (TextUtils.isEmpty(name)) {
            return Optional.empty();
        } else {
            final String fullName;
            if (name.startsWith("com.") || name.startsWith(BASE_PACKAGE_NAME)) {
                fullName = name;
            } else {
                fullName = BASE_PACKAGE_NAME + "." + name;
            }
            try {
                return Optional.of(Class.forName(fullName, false, getClassLoader()));
            } catch (ClassNotFoundException exception) {
                return Optional.empty();
            }
        }
    }

    /**
     * Preference order is the stored loader, then this class's loader, then the thread context
     * loader. If another thread stores one first, that stored value is returned instead. Throws
     * NullPointerException when all three are null.
     */
    public static ClassLoader getClassLoader() {
        ClassLoader classLoader = GooglePlayBillingClientReflector.classLoader.get();
        if (classLoader == null) {
            classLoader = GooglePlayBillingClientReflector.class.getClassLoader();
            if (classLoader == null) {
                classLoader = Thread.currentThread().getContextClassLoader();
            }
            if (!GooglePlayBillingClientReflector.classLoader.compareAndSet(null, classLoader)) {
                classLoader = GooglePlayBillingClientReflector.classLoader.get();
            }
        }
        return Objects.requireNonNull(classLoader);
    }

    public GooglePlayBillingClientReflector(FeatureLevel featureLevel,
                                            BillingClientClasses billingClientClasses,
                                            Map<String, Class<?>> additionalClasses) {
        this.featureLevel = featureLevel;
        this.billingClientClasses = billingClientClasses;
        this.additionalClasses = additionalClasses;
    }

    /**
     * The three classes create requires at every feature level.
     */
    public static final class BillingClientClasses {

        public final Class<?> billingClientClass;

        public final Class<?> purchasesUpdatedListenerClass;

        public final Class<?> billingClientStateListenerClass;

        public Class<?> getBillingClientClass() {
            return billingClientClass;
        }

        public Class<?> getPurchasesUpdatedListenerClass() {
            return purchasesUpdatedListenerClass;
        }

        public Class<?> getBillingClientStateListenerClass() {
            return billingClientStateListenerClass;
        }

        public BillingClientClasses(Class<?> billingClientClass,
                                    Class<?> purchasesUpdatedListenerClass,
                                    Class<?> billingClientStateListenerClass) {
            this.billingClientClass = billingClientClass;
            this.purchasesUpdatedListenerClass = purchasesUpdatedListenerClass;
            this.billingClientStateListenerClass = billingClientStateListenerClass;
        }
    }

    /**
     * Each constant names the minimum billing library version that provides its classes.
     */
    public enum FeatureLevel {

        FEATURE_LEVEL_61(6, 1, 0);

        public final int major;

        public final int minor;

        public final int extra;

        /**
         * Trailing zero parts are dropped: 6.1.0 prints "6.1", whereas toVersionString always
         * prints all three parts, "6.1.0".
         */
        @Override
        public String toString() {
            if (extra != 0) {
                return major + "." + minor + "." + extra;
            } else if (minor != 0) {
                return major + "." + minor;
            }
            return String.valueOf(major);
        }

        public String toVersionString() {
            return major + "." + minor + "." + extra;
        }

        FeatureLevel(int major, int minor, int extra) {
            this.major = major;
            this.minor = minor;
            this.extra = extra;
        }
    }

    public static final class BillingResult {

        public final boolean success;

        public boolean isSuccess() {
            return success;
        }

        /**
         * The OK value is read from the BillingResponseCode constant field, with 0 assumed if
         * reading it fails. success is true only when getResponseCode returns an Integer equal to
         * that value; e.g. a code of 3 with OK = 0 gives false. A missing BillingResult or
         * BillingResponseCode class yields a Left.
         */
        public static Either<Error, BillingResult> parse(Object responseObject) {
            return findClass("BillingResult").flatMap(billingResultClass -> {
                return findClass("BillingClient$BillingResponseCode").map(billingClientBillingResponseCodeClass -> {
                    return Pair.create(billingResultClass, billingClientBillingResponseCodeClass);
                });
            }).map(classesPair -> {
                final Class<?> billingResultClass = classesPair.first;
                final Class<?> billingClientBillingResponseCodeClass = classesPair.second;
                int okResponseCode = 0;
                try {
                    okResponseCode = billingClientBillingResponseCodeClass.getField("OK").getInt(null);
                } catch (Exception ignore) {
                }
                try {
                    final Object responseCodeObject = billingResultClass.getMethod("getResponseCode").invoke(responseObject);
                    final boolean success = (responseCodeObject instanceof Integer) && (((Integer) responseCodeObject) == okResponseCode);
                    return Either.<Error, BillingResult>right(new BillingResult(success));
                } catch (Exception exception) {
                    return Either.<Error, BillingResult>left(Error.of(exception, "Failed to get a response code from the billing result"));
                }
            }).orElseGet(() -> Either.<Error, BillingResult>left(Error.of("Reflection couldn't locate a billing result class")));
        }

        public BillingResult(boolean success) {
            this.success = success;
        }
    }

    public static final class Client {

        public final Object billingClient;

        /**
         * Ends the connection by reflection; exceptions are swallowed, so a repeated call does not
         * throw them.
         */
        public void disconnect() {
            try {
                billingClient.getClass().getMethod("endConnection").invoke(billingClient);
            } catch (Exception ignore) {
            }
        }

        public Object getBillingClient() {
            return billingClient;
        }

        public Client(Object billingClient) {
            this.billingClient = billingClient;
        }
    }
}
