/*
 * Captures everything a Privonor checkout needs, so the checkout can later run as a function of an
 * AuthPayload. apply passes the stored values in field order, with the payload last, to
 * owner.onAuthSuccessToCheckoutLogic. It returns that BillingResult unchanged. apply changes no
 * state of its own, so each call uses the same captured arguments.
 */
package com.privonor.android.mobile;

import android.app.Activity;

import java.util.List;
import java.util.function.Function;

public final class BillingClientImplPrivonorLaunchBillingFlowFunction implements Function<AuthPayload, BillingResult> {
    public final BillingClientImplPrivonor owner;
    public final Activity activity;
    public final ConfigWithoutIntegration.Payments payments;
    public final BillingFlowParams params;
    public final List<String> skus;
    public final ConfigWithoutIntegration.Common common;
    public final String locale;
    public final StartStopWatch startStopWatch;
    /**
     * The canceller and stopwatch are passed by reference, so the checkout logic works with the
     * same objects the launching code holds.
     */
    public final AsyncRetryScheduler.Canceller canceller;

    public BillingClientImplPrivonorLaunchBillingFlowFunction(
            BillingClientImplPrivonor owner,
            Activity activity,
            ConfigWithoutIntegration.Payments payments,
            BillingFlowParams params,
            List<String> skus,
            ConfigWithoutIntegration.Common common,
            String locale,
            StartStopWatch startStopWatch,
            AsyncRetryScheduler.Canceller canceller
    ) {
        this.owner = owner;
        this.activity = activity;
        this.payments = payments;
        this.params = params;
        this.skus = skus;
        this.common = common;
        this.locale = locale;
        this.startStopWatch = startStopWatch;
        this.canceller = canceller;
    }

    @Override
    public BillingResult apply(AuthPayload authPayload) {
        return owner.onAuthSuccessToCheckoutLogic(
                activity,
                payments,
                params,
                skus,
                common,
                locale,
                startStopWatch,
                canceller,
                authPayload
        );
    }
}
