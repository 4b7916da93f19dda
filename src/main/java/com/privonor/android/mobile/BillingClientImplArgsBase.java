/*
 * An immutable holder for the config, the Android context, the thread pool and the purchases
 * listener, which the billing client builders read through the getters.
 */
package com.privonor.android.mobile;

import android.content.Context;

/**
 * T is bounded by ConfigWithoutIntegration, so the same holder can carry that view or Config,
 * which must be a subtype for BillingClientImplArgs to compile.
 */
public class BillingClientImplArgsBase<T extends ConfigWithoutIntegration> {
    public final T config;
    public final Context context;
    public final ThreadPool threadPool;
    public final PurchasesUpdatedListener purchasesUpdatedListener;

    public T getConfig() {
        return config;
    }
    public Context getContext() {
        return context;
    }
    public ThreadPool getThreadPool() {
        return threadPool;
    }
    public PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public BillingClientImplArgsBase(
            T config,
            Context context,
            ThreadPool threadPool,
            PurchasesUpdatedListener purchasesUpdatedListener
    ) {
        this.config = config;
        this.context = context;
        this.threadPool = threadPool;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }
}
