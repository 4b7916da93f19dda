/*
 * Describes a retry setting as one of two final variants. Uniform holds an attempt count and a
 * single interval. ExponentialBackout holds an attempt count, a base interval and two optional
 * values, a maximum interval and a maximum random extra delay. Static factories build the
 * variants, and the exponentialBackout overloads pass null for any optional value they omit.
 * Package code branches on the variant through fold, which hands the instance to the matching
 * function. getDefault returns a shared Uniform profile with 12 attempts and a 750 ms interval,
 * created lazily on first use.
 */
package com.privonor.android.mobile;

import java.util.function.Function;

public abstract class RetryProfile {

    public static Uniform uniform(PositiveInteger maxNumAttempts, PositiveInteger intervalMillis) {
        return new Uniform(maxNumAttempts, intervalMillis);
    }

    public static ExponentialBackout exponentialBackout(
            PositiveInteger maxNumAttempts, PositiveInteger baseIntervalMillis) {

        return exponentialBackout(maxNumAttempts, baseIntervalMillis, null, null);
    }

    public static ExponentialBackout exponentialBackout(
            PositiveInteger maxNumAttempts, PositiveInteger baseIntervalMillis, PositiveInteger maxIntervalMillis) {

        return exponentialBackout(maxNumAttempts, baseIntervalMillis, maxIntervalMillis, null);
    }

    public static ExponentialBackout exponentialBackout(
            PositiveInteger maxNumAttempts, PositiveInteger baseIntervalMillis, PositiveInteger maxIntervalMillis, PositiveInteger maxRandomExtraDelayMillis) {

        return new ExponentialBackout(maxNumAttempts, baseIntervalMillis, maxIntervalMillis, maxRandomExtraDelayMillis);
    }

    public static final class Uniform extends RetryProfile {
        /**
         * Both values must be non-null, because the getters and toString call getValue on them
         * directly. The constructor stores whatever it is given.
         */
        public final PositiveInteger maxNumAttempts;
        public final PositiveInteger intervalMillis;

        public Uniform(PositiveInteger maxNumAttempts, PositiveInteger intervalMillis) {

            this.maxNumAttempts = maxNumAttempts;
            this.intervalMillis = intervalMillis;
        }

        public int getMaxNumAttempts() {
            return maxNumAttempts.getValue();
        }

        public int getIntervalMillis() {
            return intervalMillis.getValue();
        }

        @Override
        public String toString() {
            return StringUtils.format("%s(maxNumAttempts=%d intervalMillis=%d)",
                    getClass().getSimpleName(), maxNumAttempts.getValue(), intervalMillis.getValue());
        }
    }

    public static final class ExponentialBackout extends RetryProfile {
        public final PositiveInteger maxNumAttempts;
        public final PositiveInteger baseIntervalMillis;
        /**
         * This field and the next are optional and may be null, unlike the two above, which
         * getters and toString dereference unconditionally.
         */
        public final PositiveInteger maxIntervalMillis;
        public final PositiveInteger maxRandomExtraDelayMillis;

        public ExponentialBackout(PositiveInteger maxNumAttempts,
                                  PositiveInteger baseIntervalMillis,
                                  PositiveInteger maxIntervalMillis,
                                  PositiveInteger maxRandomExtraDelayMillis) {

            this.maxNumAttempts = maxNumAttempts;
            this.baseIntervalMillis = baseIntervalMillis;
            this.maxIntervalMillis = maxIntervalMillis;
            this.maxRandomExtraDelayMillis = maxRandomExtraDelayMillis;
        }

        public int getMaxNumAttempts() {
            return maxNumAttempts.getValue();
        }

        public int getBaseIntervalMillis() {
            return baseIntervalMillis.getValue();
        }

        /**
         * Returns a boxed Integer so that null can report an absent maximum interval. The next
         * getter follows the same pattern.
         */
        public Integer getMaxIntervalMillis() {
            return maxIntervalMillis != null ? maxIntervalMillis.getValue() : null;
        }

        public Integer getMaxRandomExtraDelayMillis() {
            return maxRandomExtraDelayMillis != null ? maxRandomExtraDelayMillis.getValue() : null;
        }

        @Override
        public String toString() {
            Object maxIntervalMillisVal = maxIntervalMillis != null ? maxIntervalMillis.getValue() : "<none>";
            Object maxRandomExtraDelayMillisVal = maxRandomExtraDelayMillis != null ? maxRandomExtraDelayMillis.getValue() : "<none>";

            return StringUtils.format("%s(maxNumAttempts=%d baseIntervalMillis=%d maxIntervalMillis=%s maxRandomExtraDelayMillis=%s)",
                    getClass().getSimpleName(), maxNumAttempts.getValue(), baseIntervalMillis.getValue(), maxIntervalMillisVal, maxRandomExtraDelayMillisVal);
        }
    }

    public static RetryProfile getDefault() {
        return DefaultInstanceHolder.INSTANCE;
    }

    <T> T fold(
            Function<Uniform, T> ifUniform,
            Function<ExponentialBackout, T> ifExponentialBackout) throws IllegalStateException {

        // Dispatches on the runtime type. RetryProfile's implicit constructor is public, so a
        // subclass other than these two can exist and falls to the throw branch. For example,
        // getDefault().fold(u -> u.getIntervalMillis(), e -> e.getBaseIntervalMillis()) returns
        // 750.
        if (this instanceof Uniform) {
            return ifUniform.apply((Uniform) this);
        } else if (this instanceof ExponentialBackout) {
            return ifExponentialBackout.apply((ExponentialBackout) this);
        } else {
            throw new IllegalStateException("Unexpected retry profile");
        }
    }

    private static final class DefaultInstanceHolder {
        /**
         * The default is a uniform profile with maxNumAttempts 12 and intervalMillis 750, built
         * once when this holder is first initialized.
         */
        public static final RetryProfile INSTANCE = RetryProfile.uniform(
                PositiveInteger.create(12).getRightOrThrow(),
                PositiveInteger.create(750).getRightOrThrow());

        public DefaultInstanceHolder() {}
    }
}
