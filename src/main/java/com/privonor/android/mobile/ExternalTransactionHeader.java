/*
 * Bundles the identity of an external transaction: its ID, token, the product details it refers
 * to, and a reportable flag, all fixed at construction.
 */
package com.privonor.android.mobile;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

@MainThread
public final class ExternalTransactionHeader {
    public final ExternalTransactionId id;
    public final ExternalTransactionToken token;
    public final ProductDetails productDetails;
    /**
     * Plain flag read through isReportable; nothing in this class acts on it.
     */
    public final boolean reportable;

    public ExternalTransactionHeader(
            @NonNull ExternalTransactionId id,
            @NonNull ExternalTransactionToken token,
            @NonNull ProductDetails productDetails,
            boolean reportable)
    {
        this.id = id;
        this.token = token;
        this.productDetails = productDetails;
        this.reportable = reportable;
    }

    public ExternalTransactionId getId() {
        return id;
    }

    public ExternalTransactionToken getToken() {
        return token;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public boolean isReportable() {
        return reportable;
    }
}
