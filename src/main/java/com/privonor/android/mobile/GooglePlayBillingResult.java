/*
 * Wraps a billing library BillingResult, classifies its response code as successful or recoverable
 * by list lookup, and converts it into this package's own BillingResult by passing its response
 * code and debug message to create.
 */
package com.privonor.android.mobile;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class GooglePlayBillingResult {

    /**
     * isRecoverable is true only for these two codes: service disconnected and network error.
     */
    public static final List<Integer> RECOVERABLE_RESPONSE_CODES = List.of(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, BillingClient.BillingResponseCode.NETWORK_ERROR);

    public static final List<Integer> SUCCESSFUL_RESPONSE_CODES = List.of(BillingClient.BillingResponseCode.OK);

    public final BillingResult nativeBillingResult;

    public BillingResult getNativeBillingResult() {
        return nativeBillingResult;
    }

    public com.privonor.android.mobile.BillingResult toBillingResult() {
        return com.privonor.android.mobile.BillingResult.create(getNativeBillingResult().getResponseCode(), getNativeBillingResult().getDebugMessage());
    }

    public boolean isRecoverable() {
        return isAnyOf(RECOVERABLE_RESPONSE_CODES);
    }

    public boolean isSuccessful() {
        return isAnyOf(SUCCESSFUL_RESPONSE_CODES);
    }

    public static GooglePlayBillingResult of(BillingResult nativeBillingResult) {
        return new GooglePlayBillingResult(nativeBillingResult);
    }

    /**
     * The Integer is unboxed for ==, so codes compare by value; e.g. a result with code OK matches
     * SUCCESSFUL_RESPONSE_CODES.
     */
    private boolean isAnyOf(List<Integer> responseCodes) {
        return responseCodes.stream().anyMatch(integer -> integer == nativeBillingResult.getResponseCode());
    }

    public GooglePlayBillingResult(BillingResult nativeBillingResult) {
        this.nativeBillingResult = nativeBillingResult;
    }
}
