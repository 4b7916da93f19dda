/*
 * Carries an error message and an optional cause, and turns them into display text or a
 * BillingResult. Factories build it from format strings or throwables, withPrefix makes a new one
 * with text in front, and forNotImplemented returns one shared instance.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Error {

    @NonNull public String message;
    @Nullable public Throwable throwable;

    public Error(@NonNull String message, @Nullable Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    @NonNull
    public Error withPrefix(@NonNull String prefix) {
        // Builds a new Error that keeps the same throwable; the prefix is joined with no
        // separator, so "Load: " and "timeout" give "Load: timeout".
        return new Error(prefix + message, throwable);
    }

    @Override
    public @NonNull String toString() {
        // Only the throwable's message is appended, in parentheses; a throwable whose message is
        // null shows as " (null)".
        final String suffix = throwable != null ? " (" + throwable.getMessage() + ")" : "";
        return StringUtils.format("%s%s", message, suffix);
    }

    public @NonNull BillingResult toBillingResult() {
        // Uses the ERROR response code when none is given.
        return toBillingResult(BillingClient.BillingResponseCode.ERROR);
    }

    public @NonNull BillingResult toBillingResult(@BillingClient.BillingResponseCode int code) {
        return BillingResult.create(code, toString());
    }

    public static Error of(Throwable throwable, String format, Object... args) {
        return forThrowable(StringUtils.format(format, args), throwable);
    }

    /**
     * No throwable is kept; its toString text becomes the whole message.
     */
    public static Error of(Throwable throwable) {
        return forMessage(throwable.toString());
    }

    public static Error of(String format, Object... args) {
        return forMessage(StringUtils.format(format, args));
    }

    /**
     * Every call returns the same instance, created when the holder class is first loaded.
     */
    public static Error forNotImplemented() {
        return NotImplementedInstanceHolder.instance;
    }

    public static Error forMessage(@NonNull String message) {
        return new Error(message, null);
    }

    public static Error forThrowable(@NonNull String message, @NonNull Throwable throwable) {
        return new Error(message, throwable);
    }

    private static final class NotImplementedInstanceHolder {
        public static final Error instance = Error.forMessage("Not implemented");
    }
}
