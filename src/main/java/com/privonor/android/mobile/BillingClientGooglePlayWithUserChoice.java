/*
 * Wraps a connected Play client for user-choice billing mode and passes the client and arguments
 * to IBillingClientImplGooglePlay. The constructor attaches a callback to the sink that collects
 * purchase updates from the Play listener. The overridden operations do no work: they return
 * NOT_SUPPORTED where a BillingResult is expected and otherwise return without calling the
 * listener.
 */
package com.privonor.android.mobile;

import android.app.Activity;

public final class BillingClientGooglePlayWithUserChoice extends IBillingClientImplGooglePlay {
    /**
     * Holds the user-choice configuration of the integration and is set once in the constructor.
     */
    public final Config.Integration.GooglePlay.WithUserChoice withUserChoice;

    public BillingClientGooglePlayWithUserChoice(
            Config.Integration.GooglePlay.WithUserChoice withUserChoice,
            GooglePlayBillingClient client,
            BillingClientImplArgsBase<ConfigWithoutIntegration> args,
            CachedTrigger onInvokeAttached,
            CachedSinkWithPayload<GooglePlayPurchasesUpdatePayload> onPurchasesUpdatedWhileRunningAlternative,
            CachedSinkWithPayload<GooglePlayUserChoiceDetailsPayload> onUserChoiceDetailsWhileRunningAlternativeElse
    ) {
        super(client, args);
        this.withUserChoice = withUserChoice;

        // Each payload delivered through this sink reaches a callback that ignores it. The
        // user-choice details sink and the trigger get no callback in this constructor.
        onPurchasesUpdatedWhileRunningAlternative.setCallback(p -> {
        });
    }

    @Override
    public BillingResult isFeatureSupported(@BillingClient.FeatureType String feature) {
        // Returns NOT_SUPPORTED for every feature string.
        return BillingResultHelper.NOT_SUPPORTED;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        return;
    }

    @Override
    public void endConnection() {
        return;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResultHelper.NOT_SUPPORTED;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowTokenParams params) {
        return BillingResultHelper.NOT_SUPPORTED;
    }

    @Override
    public void queryPurchasesAsync(
            QueryPurchasesParams params,
            PurchasesResponseListener listener
    ) {
    }

    @Override
    public void queryProductDetailsAsync(
            QueryProductDetailsParams params,
            ProductDetailsResponseListener listener
    ) {
    }

    @Override
    public void acknowledgePurchase(
            AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener
    ) {
        return;
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        return;
    }

    @Override
    public void queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams params,
            PurchaseHistoryResponseListener listener
    ) {
        return;
    }

    @Override
    public void validateAsync(ValidateParams params, ValidateResponseListener listener) {
        return;
    }

    @Override
    public void getBillingConfigAsync(
            GetBillingConfigParams params,
            BillingConfigResponseListener listener
    ) {
        return;
    }
}
