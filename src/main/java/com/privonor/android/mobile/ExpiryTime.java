/*
 * Holds an instant in epoch milliseconds and answers whether it has passed, building it from
 * absolute or relative times given in seconds, milliseconds or a Date.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.Date;

public final class ExpiryTime {

    public final long epochMillis;

    public ExpiryTime(long epochMillis) {
        this.epochMillis = epochMillis;
    }

    public static @NonNull ExpiryTime ofEpochMillis(long epochMillis) {
        return new ExpiryTime(epochMillis);
    }

    public static @NonNull ExpiryTime ofEpochSecs(long epochSecs) {
        // Seconds times 1000 has no overflow check and wraps for very large inputs.
        return ofEpochMillis(epochSecs * 1000L);
    }

    /**
     * Adds to the current wall-clock time, so the result depends on when it is called and moves if
     * the system clock is changed.
     */
    public static @NonNull ExpiryTime ofRelativeMillis(long millis) {
        return ofEpochMillis(now().toEpochMillis() + millis);
    }

    public static @NonNull ExpiryTime ofRelativeSecs(long secs) {
        return ofRelativeMillis(secs * 1000L);
    }

    public static @NonNull ExpiryTime ofDate(@NonNull Date date) {
        return ofEpochMillis(date.getTime());
    }

    public static @NonNull ExpiryTime now() {
        return ofEpochMillis(System.currentTimeMillis());
    }

    public boolean isExpired() {
        return isExpiredAtMillis(now().toEpochMillis());
    }

    public boolean isExpiredAt(@NonNull Date date) {
        return isExpiredAtMillis(date.getTime());
    }

    /**
     * Inclusive: the time counts as expired at its exact instant, so epochMillis 5000 is expired
     * at 5000.
     */
    public boolean isExpiredAtMillis(long millis) {
        return epochMillis <= millis;
    }

    public boolean isExpiredAtSecs(long secs) {
        return isExpiredAtMillis(secs * 1000L);
    }

    /**
     * Integer division drops the remainder, so 1999 ms gives 1 s.
     */
    public long toEpochSecs() {
        return epochMillis / 1000L;
    }

    public long toEpochMillis() {
        return epochMillis;
    }

    public @NonNull Date toDate() {
        return new Date(toEpochMillis());
    }
}
