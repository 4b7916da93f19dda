/*
 * Wraps a transaction ID string that create accepts only when it is non-null and non-empty.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Optional;

@MainThread
public final class ExternalTransactionId {

    public final String value;

    /**
     * The constructor skips the check that create makes.
     */
    public ExternalTransactionId(@NonNull String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Null and empty strings give a left; any other string, whitespace-only included, is kept as
     * is.
     */
    public static @NonNull Either<Error, ExternalTransactionId> create(@Nullable String value) {
        return Either.ofOptional(
                Optional.ofNullable(value).filter(s -> !TextUtils.isEmpty(s)).map(ExternalTransactionId::new),
                () -> Error.of("Invalid external transaction ID string"));
    }
}
