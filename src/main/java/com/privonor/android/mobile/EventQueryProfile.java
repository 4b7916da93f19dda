/*
 * Describes how a periodic event query runs: its period, a cap on the tick count and a timeout,
 * where a value of zero or less means that limit is unset. The factories choose which limits are
 * set and return a left with an Error when a required limit is not positive. Every field is final,
 * so the with methods build changed copies.
 */
package com.privonor.android.mobile;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

@MainThread
public final class EventQueryProfile {
    public final EventQueryPeriod period;
    /**
     * The factories store -1 here to mean no cap.
     */
    public final long maxTickCount;
    public final long timeoutMillis;

    public EventQueryProfile(EventQueryPeriod period, long maxTickCount, long timeoutMillis) {
        this.period = period;
        this.maxTickCount = maxTickCount;
        this.timeoutMillis = timeoutMillis;
    }

    public EventQueryPeriod getPeriod() {
        return period;
    }

    public long getMaxTickCount() {
        return maxTickCount;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    @NonNull
    public EventQueryProfile withMaxTickCount(long maxTickCount) {
        return new EventQueryProfile(period, maxTickCount, timeoutMillis);
    }

    @NonNull
    public EventQueryProfile withTimeoutMillis(long timeoutMillis) {
        return new EventQueryProfile(period, maxTickCount, timeoutMillis);
    }

    /**
     * True only when neither limit is set, as with createInfinite; createN(p, 3) has maxTickCount
     * 3, so it gives false.
     */
    public boolean isInfinite() {
        return maxTickCount <= 0 && timeoutMillis <= 0;
    }

    /**
     * Always returns a right, since no argument is checked; a profile with neither limit set can
     * come out of it.
     */
    @NonNull
    public static Either<Error, EventQueryProfile> create(
            @NonNull EventQueryPeriod period,
            long maxTickCount,
            long timeoutMillis)
    {
        return Either.right(new EventQueryProfile(
                period,
                maxTickCount,
                timeoutMillis));
    }

    @NonNull
    public static EventQueryProfile createInfinite(@NonNull EventQueryPeriod period) {
        return new EventQueryProfile(period, -1L, -1L);
    }

    /**
     * Sets a timeout and leaves the tick count uncapped; a timeout of zero or less gives a left.
     */
    @NonNull
    public static Either<Error, EventQueryProfile> createTimed(
            @NonNull EventQueryPeriod period,
            long timeoutMillis)
    {
        return Either.ofBoolean(
                timeoutMillis > 0,
                () -> Error.of("Timeout must be greater than 0"),
                () -> new EventQueryProfile(period, -1L, timeoutMillis));
    }

    /**
     * Caps the tick count and sets no timeout; a count of zero or less gives a left.
     */
    @NonNull
    public static Either<Error, EventQueryProfile> createN(
            @NonNull EventQueryPeriod period,
            long maxTickCount)
    {
        return Either.ofBoolean(
                maxTickCount > 0,
                () -> Error.of("Maximum period count must be greater than 0"),
                () -> new EventQueryProfile(period, maxTickCount, -1L));
    }

    /**
     * A single tick at the 1 ms period with no timeout, shared across calls.
     */
    @NonNull
    public static EventQueryProfile once() {
        return OnceProfileHolder.instance;
    }

    private static final class OnceProfileHolder {
        public static final EventQueryProfile instance = new EventQueryProfile(
                EventQueryPeriod.one(), 1L, -1L);
    }
}
