/*
 * Creates Google Play billing clients wrapped as IBillingClientImpl, in either a user-choice mode
 * or an alternative-billing-only mode. createAsync first builds the configured alternative
 * integration through BillingClientFactory and, on a Right, builds the Play client through one of
 * the two mode-specific builders. Both builders use createGooglePlayBillingAsync, which builds the
 * library client, connects it under AsyncRetryScheduler and runs an optional post-connect step. It
 * then flattens the nested results into Either<BillingResult, GooglePlayBillingClient>. Every
 * chained step runs on the ThreadPool's executor service.
 */
package com.privonor.android.mobile;

import android.content.Context;

import com.android.billingclient.api.UserChoiceBillingListener;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class BillingClientGooglePlayFactory {
    public static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createAsync(
            Config.Integration.GooglePlay integration,
            BillingClientImplArgsBase<ConfigWithoutIntegration> args
    ) {
        final var threadPool = args.getThreadPool();

        // One trigger is created per call and shared between the Play connect callback and the
        // wrapper built afterwards, so both refer to the same object.
        CachedTrigger onInvokeAttached = new CachedTrigger();

        return FutureUtils.flatMapRight(
                BillingClientFactory.createForIntegration(integration.getAlternativeIntegration(), args),
                fallbackClient -> integration.fold(
                        withUserChoice -> {
                            // These sinks receive payloads from the Play listeners registered when
                            // the client is built, before any wrapper exists. The wrapper is given
                            // the same sink instances, so it can set a callback on them later.
                            CachedSinkWithPayload<GooglePlayPurchasesUpdatePayload> onPurchasesUpdatedWhileRunningAlternative =
                                    new CachedSinkWithPayload<>();
                            CachedSinkWithPayload<GooglePlayUserChoiceDetailsPayload> onUserChoiceDetailsWhileRunningAlternativeElse =
                                    new CachedSinkWithPayload<>();
                            // mapRight wraps only a successful Play client. The cast gives both
                            // fold branches the common IBillingClientImpl result type.
                            return FutureUtils.mapRight(
                                    createGooglePlayBillingWithUserChoiceAsync(
                                            args.getContext(),
                                            (r, ps) -> onPurchasesUpdatedWhileRunningAlternative.submit(new GooglePlayPurchasesUpdatePayload(
                                                    r,
                                                    ps
                                            )),
                                            userChoiceDetails -> onUserChoiceDetailsWhileRunningAlternativeElse.submit(new GooglePlayUserChoiceDetailsPayload(
                                                    userChoiceDetails
                                            )),
                                            onInvokeAttached::trigger,
                                            threadPool
                                    ),
                                    client -> (IBillingClientImpl) new BillingClientGooglePlayWithUserChoice(
                                            withUserChoice,
                                            client,
                                            args,
                                            onInvokeAttached,
                                            onPurchasesUpdatedWhileRunningAlternative,
                                            onUserChoiceDetailsWhileRunningAlternativeElse
                                    ),
                                    threadPool.getExecutorService()
                            );
                        },
                        withAlternativeOnly -> FutureUtils.mapRight(
                                createGooglePlayBillingWithAlternativeOnlyAsync(
                                        args.getContext(),
                                        onInvokeAttached::trigger,
                                        threadPool
                                ),
                                client -> (IBillingClientImpl) new BillingClientGooglePlayWithAlternativeOnly(
                                        withAlternativeOnly,
                                        client,
                                        args,
                                        onInvokeAttached
                                ),
                                threadPool.getExecutorService()
                        )
                ),
                threadPool.getExecutorService()
        );
    }

    /**
     * Builds and connects one Play client once the store-check future has completed.
     * buildCustomEnables adds mode-specific builder options on top of pending purchases.
     * runAfterConnected, when not null, receives the connected client and decides the final
     * result; when it is null, the client itself is the result.
     */
    public static CompletableFuture<Either<BillingResult, GooglePlayBillingClient>> createGooglePlayBillingAsync(
            Context context,
            Function<com.android.billingclient.api.BillingClient.Builder, com.android.billingclient.api.BillingClient.Builder> buildCustomEnables,
            Function<
                    GooglePlayBillingClient,
                    CompletableFuture<Either<GooglePlayBillingResult, GooglePlayBillingClient>>
                    > runAfterConnected,
            Runnable onInvokeAttached,
            ThreadPool threadPool
    ) {
        final var executorService = threadPool.getExecutorService();

        return FutureUtils.flatMap(
                checkIfGooglePlayNeededAsync(context),
                playStoreAcceptable -> {
                    // onInvokeAttached may be null. Wrapping it in an Optional lets both the
                    // connect callback and the failure branch below handle that case.
                    final var onInvokeAttachedOptional = Optional.ofNullable(onInvokeAttached);

                    // The outer Left is the retry scheduler's own failure and the inner Either is
                    // the Play outcome. The catch branch builds this same shape.
                    CompletableFuture<Either<AsyncRetryScheduler.Failure, Either<GooglePlayBillingResult, GooglePlayBillingClient>>> attempt;
                    try {
                        // The client is built once, outside the retry loop, so every attempt calls
                        // connect on this same instance.
                        final var client = new GooglePlayBillingClient(buildCustomEnables.apply(
                                com.android.billingclient.api.BillingClient.newBuilder(context).enablePendingPurchases()
                        ).build());
                        // In each attempt, a successful connect result becomes Right(client) and
                        // any other result becomes Left of that result. Only a Right goes on to
                        // runAfterConnected.
                        attempt = AsyncRetryScheduler.run(
                                () -> FutureUtils.flatMap(
                                        FutureUtils.flatMapRight(
                                                FutureUtils.map(
                                                        client.connect(() -> onInvokeAttachedOptional.ifPresent(Runnable::run)),
                                                        r -> r.isSuccessful() ? Either.right(client) : Either.left(r),
                                                        executorService
                                                ),
                                                c -> runAfterConnected != null ?
                                                        runAfterConnected.apply(c) :
                                                        FutureUtils.completedAsRight(client),
                                                executorService
                                        ),
                                        r -> r.fold(
                                                failure -> {
                                                    // Every failed attempt shuts the client down before
                                                    // the retry decision is made.
                                                    client.shutdown();
                                                    // Recoverable failures ask the scheduler to try
                                                    // again, and a non-recoverable one ends the loop.
                                                    // With an attach callback, the failure is returned
                                                    // as Right(Left(failure)), so the Play error itself
                                                    // is reported. Without one, the scheduler is told to
                                                    // terminate and its own Failure is reported instead.
                                                    return failure.isRecoverable() ?
                                                            FutureUtils.completedAsLeft(AsyncRetryScheduler.Action.forTryAgain()) :
                                                            OptionalUtils.fold(
                                                                    onInvokeAttachedOptional,
                                                                    ignored -> FutureUtils.completedAsRight(Either.left(failure)),
                                                                    () -> FutureUtils.completedAsLeft(AsyncRetryScheduler.Action.forTerminate())
                                                            );
                                                },
                                                success -> FutureUtils.completedAsRight(Either.right(success))
                                        ),
                                        executorService
                                ));
                    } catch (Exception e) {
                        // A builder exception does not escape. It is logged and turned into an
                        // ERROR result with the same nested shape as a finished attempt, so the
                        // mapping below handles both alike.
                        Logger.errorD("Failed to initialize a Google Play billing client", e);
                        attempt = CompletableFuture.completedFuture(Either.right(Either.left(
                                GooglePlayBillingResult.of(com.android.billingclient.api.BillingResult.newBuilder().setResponseCode(
                                                com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR)
                                                                        .setDebugMessage(
                                                                                "Failed to initialize a Google Play billing client:\n" +
                                                                                        e)
                                                                        .build()
                                )
                        )));
                    }
                    // A scheduler Failure becomes Left(failure.toBillingResult()), an inner Left
                    // is converted to its BillingResult, and Right(client) passes through. For
                    // example, Right(Left(ERROR)) from the catch branch ends as Left of the
                    // converted ERROR result.
                    return FutureUtils.map(
                            attempt,
                            o -> o
                                    .fold(
                                            failure -> Either.left(failure.toBillingResult()),
                                            r -> r.mapLeft(GooglePlayBillingResult::toBillingResult)
                                    ),
                            executorService
                    );
                },
                executorService
        );
    }

    /**
     * The builder gets the purchases listener and user-choice billing. Passing null as
     * runAfterConnected means a connected client is returned without further checks.
     */
    public static CompletableFuture<Either<BillingResult, GooglePlayBillingClient>> createGooglePlayBillingWithUserChoiceAsync(
            Context context,
            com.android.billingclient.api.PurchasesUpdatedListener onPurchasesUpdated,
            UserChoiceBillingListener onUserChoiceAlternativeChosen,
            Runnable onInvokeAttached,
            ThreadPool threadPool
    ) {
        return createGooglePlayBillingAsync(
                context,
                b -> b
                        .setListener(onPurchasesUpdated)
                        .enableUserChoiceBilling(onUserChoiceAlternativeChosen),
                null,
                onInvokeAttached,
                threadPool
        );
    }

    /**
     * After connecting, the client is returned only if both the feature check and the asynchronous
     * availability query succeed.
     */
    public static CompletableFuture<Either<BillingResult, GooglePlayBillingClient>> createGooglePlayBillingWithAlternativeOnlyAsync(
            Context context,
            Runnable onInvokeAttached,
            ThreadPool threadPool
    ) {
        return createGooglePlayBillingAsync(
                context,
                com.android.billingclient.api.BillingClient.Builder::enableAlternativeBillingOnly,
                c -> {
                    // Completed later from the library's availability callback, or at once when
                    // the feature check fails or an exception is thrown.
                    CompletableFuture<Either<GooglePlayBillingResult, GooglePlayBillingClient>> future = new CompletableFuture<>();
                    try {
                        final var isSupported =
                                GooglePlayBillingResult.of(c.getBillingClient().isFeatureSupported("jjj"));
                        if (isSupported.isSuccessful()) {
                            c.getBillingClient().isAlternativeBillingOnlyAvailableAsync(r -> {
                                final var f = GooglePlayBillingResult.of(r);
                                if (f.isSuccessful()) {
                                    FutureUtils.completeAsRight(future, c);
                                } else {
                                    FutureUtils.completeAsLeft(future, f);
                                }
                            });
                        } else {
                            FutureUtils.completeAsLeft(future, isSupported);
                        }
                    } catch (Exception e) {
                        FutureUtils.completeAsLeft(
                                future,
                                GooglePlayBillingResult.of(com.android.billingclient.api.BillingResult.newBuilder().setResponseCode(com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR)
                                                                                              .setDebugMessage(
                                                                                                      "Failed to check whether Google Play Billing supports alternative billing only")
                                                                                              .build())
                        );
                    }
                    return future;
                },
                onInvokeAttached,
                threadPool
        );
    }

    /**
     * The checks run in order, so a missing store returns code 3 before the install source is
     * examined. If both pass, the result is OK, and every outcome is an already-completed future.
     */
    public static CompletableFuture<BillingResult> checkIfGooglePlayNeededAsync(Context context) {
        if (!IntegrationUtils.isGooglePlayStoreInstalled(context)) {
            return CompletableFuture.completedFuture(BillingResult.create(
                    3,
                    "Google Play Store is absent on the device"
            ));
        }
        if (!IntegrationUtils.isInstalledFromGooglePlayStore(context)) {
            return CompletableFuture.completedFuture(BillingResult.create(
                    3,
                    "App wasn't installed from Google Play Store"
            ));
        }
        return CompletableFuture.completedFuture(BillingResultHelper.OK);
    }
}
