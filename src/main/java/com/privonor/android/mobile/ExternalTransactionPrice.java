/*
 * Turns a decimal amount and an ISO currency code into a price held in micro-units; create rejects
 * missing or unknown currency codes as a left.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Currency;
import java.util.Optional;

@MainThread
public final class ExternalTransactionPrice {

    /**
     * One currency unit equals 1,000,000 micros.
     */
    public static final double MICROS = 1e6;

    public final long amountMicros;
    public final Currency currency;

    public ExternalTransactionPrice(double amount, @NonNull Currency currency) {
        // The cast truncates toward zero rather than rounding, so 2.5 gives 2500000.
        this.amountMicros = (long)(amount * MICROS);
        this.currency = currency;
    }

    public long getAmountMicros() {
        return amountMicros;
    }

    public Currency getCurrency() {
        return currency;
    }

    public static Either<Error, ExternalTransactionPrice> create(
            double amount,
            @Nullable String currencyCode)
    {
        // Only the currency is checked; the amount passes through unchanged.
        return Either
                .ofOptional(
                        Optional
                                .ofNullable(currencyCode)
                                .filter(code -> !TextUtils.isEmpty(code))
                                .flatMap(
                                        code -> {
                                            try {
                                                // Currency.getInstance throws for codes outside ISO
                                                // 4217; any exception becomes an empty Optional and
                                                // so the error left.
                                                return Optional.ofNullable(Currency.getInstance(currencyCode));
                                            }
                                            catch (Exception ignored) {
                                                return Optional.empty();
                                            }
                                        }),
                        () -> Error.of(
                                "Invalid external transaction price currency code (code=%s)",
                                currencyCode))
                .mapRight(
                        currency -> new ExternalTransactionPrice(amount, currency));
    }
}
