/*
 * Record of one completed external transaction, bundling its header, kind, app package, completion
 * time and the two price amounts behind final fields and getters.
 */
package com.privonor.android.mobile;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.Date;

@MainThread
public final class ExternalTransaction {
    public final ExternalTransactionHeader header;
    public final ExternalTransactionType type;
    public final String packageName;
    /**
     * The Date passed in is stored itself and handed back by getCompletionTime, so changes made
     * through any reference to it show here.
     */
    public final Date completionTime;
    /**
     * The pre-tax amount and the tax amount are kept apart, each with its own currency.
     */
    public final ExternalTransactionPrice originalPreTaxAmount;
    public final ExternalTransactionPrice originalTaxAmount;

    public ExternalTransaction(
            @NonNull ExternalTransactionHeader header,
            @NonNull ExternalTransactionType type,
            @NonNull String packageName,
            @NonNull Date completionTime,
            @NonNull ExternalTransactionPrice originalPreTaxAmount,
            @NonNull ExternalTransactionPrice originalTaxAmount)
    {
        this.header = header;
        this.type = type;
        this.packageName = packageName;
        this.completionTime = completionTime;
        this.originalPreTaxAmount = originalPreTaxAmount;
        this.originalTaxAmount = originalTaxAmount;
    }

    public ExternalTransactionHeader getHeader() {
        return header;
    }

    public ExternalTransactionType getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public Date getCompletionTime() {
        return completionTime;
    }

    public ExternalTransactionPrice getOriginalPreTaxAmount() {
        return originalPreTaxAmount;
    }

    public ExternalTransactionPrice getOriginalTaxAmount() {
        return originalTaxAmount;
    }
}
