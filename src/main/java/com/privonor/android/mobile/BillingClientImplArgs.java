/*
 * Holds billing arguments with the full Config, including its integration. excludeIntegration
 * returns the same four values typed for builders that take ConfigWithoutIntegration.
 */
package com.privonor.android.mobile;

import android.content.Context;

public final class BillingClientImplArgs extends BillingClientImplArgsBase<Config> {
    public BillingClientImplArgsBase<ConfigWithoutIntegration> excludeIntegration() {
        // Builds a new holder that reuses the config object itself and only narrows its static
        // type.
        return new BillingClientImplArgsBase<>(
                getConfig(),
                getContext(),
                getThreadPool(),
                getPurchasesUpdatedListener()
        );
    }

    public BillingClientImplArgs(
            Config config,
            Context context,
            ThreadPool threadPool,
            PurchasesUpdatedListener purchasesUpdatedListener
    ) {
        super(config, context, threadPool, purchasesUpdatedListener);
    }
}
