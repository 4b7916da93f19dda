/*
 * Classifies Privonor SDK connection states by marker type, so a state's kind follows from which
 * BillingConnectionStatePrivonor type it implements. Connecting is the exception, reported through
 * each subclass's asConnecting.
 */
package com.privonor.android.mobile;

import java.util.Optional;

/**
 * Base class for SDK connection states specific to Privonor SDK
 */
public abstract class IBillingConnectionStatePrivonor extends IBillingConnectionState {

    @Override
    public boolean isConnecting() {
        return asConnecting().isPresent();
    }

    @Override
    public boolean isConnected() {
        return this instanceof BillingConnectionStatePrivonor.IConnected;
    }

    @Override
    public boolean isDisconnected() {
        return this instanceof BillingConnectionStatePrivonor.Disconnected;
    }

    @Override
    public boolean isClosed() {
        return this instanceof BillingConnectionStatePrivonor.Closed;
    }

    public abstract Optional<BillingConnectionStatePrivonor.Connecting> asConnecting();

    /**
     * Checked separately from the connection kind: true for any state that implements
     * IAuthenticated.
     */
    public boolean isAuthenticated() {
        return this instanceof BillingConnectionStatePrivonor.IAuthenticated;
    }

    @Override
    public abstract String toString();
}
