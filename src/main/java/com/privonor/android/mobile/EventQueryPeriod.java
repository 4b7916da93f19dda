/*
 * Wraps a query period in milliseconds with value equality, a strict comparison and a factory that
 * rejects periods of zero or less; the 1 ms period is kept as one shared instance.
 */
package com.privonor.android.mobile;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

@MainThread
public final class EventQueryPeriod {

    public final long periodMillis;

    /**
     * Accepts any value; only create enforces a positive period.
     */
    public EventQueryPeriod(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    public long getPeriodMillis() {
        return periodMillis;
    }

    /**
     * Strict comparison, so equal periods give false.
     */
    public boolean greater(@NonNull EventQueryPeriod period) {
        return periodMillis > period.periodMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventQueryPeriod)) return false;
        EventQueryPeriod period = (EventQueryPeriod)o;
        return periodMillis == period.periodMillis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(periodMillis);
    }

    /**
     * Example: create(0) gives a left with the error, while create(500) gives a right holding a
     * 500 ms period.
     */
    public static @NonNull Either<Error, EventQueryPeriod> create(long periodMillis) {
        return Either.ofBoolean(
                periodMillis > 0,
                () -> Error.of("Period must be greater than 0"),
                () -> new EventQueryPeriod(periodMillis));
    }

    /**
     * Shared 1 ms period, built on first use through the holder class.
     */
    public static @NonNull EventQueryPeriod one() {
        return OnePeriodHolder.instance;
    }

    private static final class OnePeriodHolder {
        public static final EventQueryPeriod instance = new EventQueryPeriod(1);
    }
}
