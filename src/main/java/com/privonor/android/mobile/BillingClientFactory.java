/*
 * Builds a billing client implementation for the configured integration and returns it as a future
 * of Either, with a BillingResult on the Left for failure and the client on the Right. create
 * drops the integration from the arguments and hands it to createForIntegration, which folds over
 * the three integration variants. Auto tries a list of integrations in turn, Privonor is built at
 * once, and Google Play goes to the Google Play factory, which can call back into
 * createForIntegration for its alternative integration.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class BillingClientFactory {
    public static CompletableFuture<Either<BillingResult, IBillingClientImpl>> create(BillingClientImplArgs args) {
        // The same config object is passed on, but typed as ConfigWithoutIntegration, so
        // downstream builders see only that view of it.
        return createForIntegration(args.getConfig().getIntegration(), args.excludeIntegration());
    }

    public static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createForIntegration(
            Config.Integration integration,
            BillingClientImplArgsBase<ConfigWithoutIntegration> args
    ) {
        return integration.fold(
                auto -> createForAuto(auto, args),
                privonor -> createForPrivonor(privonor, args),
                googlePlay -> BillingClientGooglePlayFactory.createAsync(googlePlay, args)
        );
    }

    public static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createForAuto(
            Config.Integration.Auto integration,
            BillingClientImplArgsBase<ConfigWithoutIntegration> args
    ) {
        // ejectFirst splits the list into its head and the rest. An empty list has no head and
        // gives a Left with code 3, so [] fails while [Privonor] yields a Privonor client.
        return OptionalUtils.fold(
                ListUtils.ejectFirst(integration.getAllowedIntegrations()),
                p -> createFirstSuitableIntegration(p.first, p.second, args),
                () -> FutureUtils.completedAsLeft(BillingResult.create(
                        3,
                        "Auto integration must have at least 1 integration specified."
                ))
        );
    }

    public static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createForPrivonor(
            Config.Integration.Privonor integration,
            BillingClientImplArgsBase<ConfigWithoutIntegration> args
    ) {
        // Construction is synchronous, so this branch always completes at once with a Right.
        return FutureUtils.completedAsRight(new BillingClientImplPrivonor(integration, args));
    }

    /**
     * Tries integrations in list order, and the first Right wins. For example, with [GooglePlay,
     * Privonor], a failed Google Play build moves on to Privonor. When every one fails, only the
     * generic error is returned and the individual errors are discarded.
     */
    public static CompletableFuture<Either<BillingResult, IBillingClientImpl>> createFirstSuitableIntegration(
            Config.Integration first,
            List<Config.Integration> rest,
            BillingClientImplArgsBase<ConfigWithoutIntegration> args
    ) {
        // Each fallback starts only after the previous future has completed with a Left, so
        // integrations are attempted one at a time, never in parallel.
        return FutureUtils.flatMapLeft(
                createForIntegration(first, args),
                ignored -> OptionalUtils.fold(
                        ListUtils.ejectFirst(rest),
                        p -> createFirstSuitableIntegration(p.first, p.second, args),
                        () -> FutureUtils.completedAsLeft(BillingResult.create(
                                3,
                                "No suitable integration could be found."
                        ))
                )
        );
    }
}
