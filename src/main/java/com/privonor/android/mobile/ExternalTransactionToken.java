/*
 * Wraps a transaction token string, which create accepts only when NonEmptyString.of yields a
 * value.
 */
package com.privonor.android.mobile;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@MainThread
public final class ExternalTransactionToken {

    public final String value;

    public ExternalTransactionToken(@NonNull String value) {
        this.value = value;
    }

    @Override
    public @NonNull String toString() {
        return value;
    }

    public static @NonNull Either<Error, ExternalTransactionToken> create(@Nullable String value) {
        // An empty result from NonEmptyString.of becomes a left whose fixed message leaves out the
        // rejected input.
        return Either.ofOptional(
                NonEmptyString
                        .of(value)
                        .map(string -> new ExternalTransactionToken(string.toString())),
                () -> Error.of("Invalid external transaction token string"));
    }
}
