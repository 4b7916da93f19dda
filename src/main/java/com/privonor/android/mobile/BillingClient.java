/*
 * Holds the billing response codes as plain ints; the source-only IntDef lets lint flag any other
 * int where a BillingResponseCode value is expected.
 */
package com.privonor.android.mobile;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class BillingClient {
    @IntDef({BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.OK,
            BillingResponseCode.ERROR, BillingResponseCode.NETWORK_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ERROR = 6;
        int NETWORK_ERROR = 12;
    }
}
