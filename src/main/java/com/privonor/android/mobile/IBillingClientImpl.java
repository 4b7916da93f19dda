/*
 * Defines the billing client contract that each store-specific client implements, with a threading
 * annotation on every operation. The constructor copies config, context and the purchases listener
 * out of the args once. Subclasses then reach them through the protected getters or the public
 * final fields. Operations marked @MainThread must be called from the UI thread, the others from
 * any thread, and scheduleOnMainThread lets implementations post work to the main thread.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

public abstract class IBillingClientImpl {

    /**
     * The three values are read from args once, at construction, and the fields are final.
     */
    public IBillingClientImpl(final BillingClientImplArgsBase<ConfigWithoutIntegration> args) {
        config = args.getConfig();
        context = args.getContext();
        listener = args.getPurchasesUpdatedListener();
    }

    @AnyThread
    public abstract void startConnection(@NonNull BillingClientStateListener listener);

    @AnyThread
    public abstract void endConnection();

    @AnyThread
    public abstract BillingResult isFeatureSupported(
            @BillingClient.FeatureType final String feature);

    @MainThread
    public abstract void queryProductDetailsAsync(@NonNull final QueryProductDetailsParams params,
            @NonNull final ProductDetailsResponseListener listener);

    @MainThread
    public abstract BillingResult launchBillingFlow(@NonNull final Activity activity,
            @NonNull final BillingFlowParams params);

    @MainThread
    public abstract BillingResult launchBillingFlow(@NonNull final Activity activity,
            @NonNull final BillingFlowTokenParams params);

    @AnyThread
    public abstract void consumeAsync(@NonNull final ConsumeParams params,
            @NonNull final ConsumeResponseListener listener);

    @AnyThread
    public abstract void acknowledgePurchase(@NonNull final AcknowledgePurchaseParams params,
            @NonNull final AcknowledgePurchaseResponseListener listener);

    @AnyThread
    public abstract void queryPurchaseHistoryAsync(
            @NonNull final QueryPurchaseHistoryParams params,
            @NonNull final PurchaseHistoryResponseListener responseListener);

    @AnyThread
    public abstract void queryPurchasesAsync(@NonNull final QueryPurchasesParams params,
            @NonNull final PurchasesResponseListener responseListener);

    @AnyThread
    public abstract void getAuthenticationToken(
            @NonNull final IAuthenticationTokenCallback callback);

    @AnyThread
    public abstract void getBillingConfigAsync(@NonNull final GetBillingConfigParams params,
            @NonNull final BillingConfigResponseListener listener);

    /**
     * Each implementation supplies its own connection state object. This is kept protected rather
     * than part of the public surface.
     */
    abstract protected IBillingConnectionState getBillingConnectionState();

    @AnyThread
    public abstract void validateAsync(@NonNull final ValidateParams params,
            @NonNull final ValidateResponseListener listener);

    protected ConfigWithoutIntegration getConfig() {
        return config;
    }

    protected Context getContext() {
        return context;
    }

    protected PurchasesUpdatedListener getListener() {
        return listener;
    }

    /**
     * Hands the runnable to MainThreadScheduler so that work queued from any-thread operations
     * runs on the main thread.
     */
    protected void scheduleOnMainThread(@NonNull final Runnable runnable) {
        MainThreadScheduler.schedule(runnable);
    }

    public final ConfigWithoutIntegration config;
    public final Context context;
    public final PurchasesUpdatedListener listener;
}
