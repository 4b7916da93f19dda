package com.privonor.android.mobile;

/**
 * A billing client's connection state; error messages print it.
 */
public abstract class IBillingConnectionState {
}
