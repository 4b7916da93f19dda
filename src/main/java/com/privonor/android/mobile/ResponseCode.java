/*
 * Maps an int response code back to its name by scanning the constants in order and returning the
 * first whose code matches.
 */
package com.privonor.android.mobile;

/**
 * The names of BillingClient's response codes, for printing.
 */
public enum ResponseCode {
    SERVICE_DISCONNECTED(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED),
    OK(BillingClient.BillingResponseCode.OK),
    ERROR(BillingClient.BillingResponseCode.ERROR),
    NETWORK_ERROR(BillingClient.BillingResponseCode.NETWORK_ERROR),
    /**
     * UNKNOWN's code is Integer.MIN_VALUE; fromResponseCode also returns it for any code with no
     * match, e.g. 3.
     */
    UNKNOWN(Integer.MIN_VALUE);

    public final int code;

    ResponseCode(int code) {
        this.code = code;
    }

    public static ResponseCode fromResponseCode(int code) {
        for (ResponseCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
