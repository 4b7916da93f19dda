/*
 * Base for Google Play backed billing clients. It holds the GooglePlayBillingClient and a
 * connection state that starts as the Disconnected singleton. Subclasses change the state through
 * setBillingConnectionState. The field is volatile, so readers on other threads see the latest
 * assignment without locking.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

public abstract class IBillingClientImplGooglePlay extends IBillingClientImpl {

    public IBillingClientImplGooglePlay(
            @NonNull final GooglePlayBillingClient googlePlayBillingClient,
            @NonNull final BillingClientImplArgsBase<ConfigWithoutIntegration> args) {
        super(args);
        this.googlePlayBillingClient = googlePlayBillingClient;
    }

    /**
     * Authentication tokens are not offered here: the callback always gets NOT_SUPPORTED with a
     * null token. The call is posted to the main thread rather than invoked inline.
     */
    @Override
    public void getAuthenticationToken(@NonNull final IAuthenticationTokenCallback callback) {
        scheduleOnMainThread(
                () -> callback.onAuthenticationTokenReceived(
                        BillingResultHelper.NOT_SUPPORTED, null));
    }

    protected GooglePlayBillingClient getGooglePlayBillingClient() {
        return googlePlayBillingClient;
    }

    @Override
    protected IBillingConnectionState getBillingConnectionState() {
        return getBillingConnectionStateInternal();
    }

    protected void setBillingConnectionState(
            @NonNull final BillingConnectionStateGooglePlay connectionState) {
        this.connectionState = connectionState;
    }

    protected BillingConnectionStateGooglePlay getBillingConnectionStateInternal() {
        return connectionState;
    }

    public final GooglePlayBillingClient googlePlayBillingClient;

    public volatile BillingConnectionStateGooglePlay connectionState =
            BillingConnectionStateGooglePlay.Disconnected.getInstance();
}
