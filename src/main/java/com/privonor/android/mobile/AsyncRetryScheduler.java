/*
 * Runs an asynchronous action again and again until one of these happens: it yields a value, it
 * asks to stop, it throws, it runs out of retries, or it is cancelled. The outcome is reported as
 * Either a Failure or the value. Each call to the action returns Either an Action (TryAgain or
 * Terminate) or a result. On TryAgain, the current immutable RetryPolicy state produces the next
 * state and its delay, and the rerun is scheduled on one shared single-thread scheduler. Every
 * rerun goes back through runImpl with the same Canceller, so cancellation is checked before each
 * attempt, and the nested outcome feeds the caller's single result future.
 */
package com.privonor.android.mobile;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

public final class AsyncRetryScheduler {
    /**
     * Shared by every run and used only to fire delayed reruns. With one thread, scheduled tasks
     * run one at a time, but each task only calls runImpl, which hands the action off to runAsync
     * and returns at once.
     */
    public static final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    public static <T> CompletableFuture<Either<Failure, T>> run(
            Supplier<CompletableFuture<Either<Action, T>>> action) {
        return run(null, null, action);
    }

    public static <T> CompletableFuture<Either<Failure, T>> run(
            Canceller canceller,
           Supplier<CompletableFuture<Either<Action, T>>> action) {
        return run(null, canceller, action);
    }

    public static <T> CompletableFuture<Either<Failure, T>> run(
        RetryPolicy policy,
        Supplier<CompletableFuture<Either<Action, T>>> action) {
        return run(policy, null, action);
    }

    /**
     * A null policy falls back to the shared default, which is exponential with a 0.5 s base, a 3
     * s cap, a 0.1 s random extra and at most 3 retries.
     */
    public static <T> CompletableFuture<Either<Failure, T>> run(
            RetryPolicy policyOrNull,
            Canceller cancellerOrNull,
            Supplier<CompletableFuture<Either<Action, T>>> action) {
        return runImpl(policyOrNull != null ? policyOrNull : DefaultRetryPolicyHolder.INSTANCE, cancellerOrNull, action);
    }

    /**
     * What the action returns in place of a value. TryAgain asks for another attempt under the
     * policy. Terminate ends the run as Failure.Terminated, carrying its optional message.
     */
    public static abstract class Action {
        public static final class TryAgain extends Action {
            public static final TryAgain INSTANCE = new TryAgain();
        }

        public static final class Terminate extends Action {
            public static final Terminate INSTANCE = new Terminate();

            public final String message;

            public Optional<String> getMessage() {
                return Optional.ofNullable(message);
            }

            public Terminate() {
                this(null);
            }

            public Terminate(String message) {
                this.message = message;
            }
        }

        public static TryAgain forTryAgain() {
            return TryAgain.INSTANCE;
        }

        /**
         * Shares one Terminate whose message is null, which later becomes the shared default
         * Terminated failure.
         */
        public static Terminate forTerminate() {
            return Terminate.INSTANCE;
        }

        public static Terminate forTerminate(Error end) {
            return forTerminate(end.message);
        }

        public static Terminate forTerminate(String messageOrNull) {
            return new Terminate(messageOrNull);
        }
    }

    /**
     * One step of a retry sequence. tryAgain returns the state for the next attempt, or empty when
     * no more are allowed. getTimeoutInSecs is the wait before the attempt that the state
     * describes.
     */
    abstract static class IRetryAttempt {
        abstract Optional<IRetryAttempt> tryAgain();

        abstract float getTimeoutInSecs();

        abstract Supplier<BillingResult> getOnExhausted();

        public abstract RetryPolicy withOnExhausted(Supplier<BillingResult> onExhaustedOrNull);
    }

    /**
     * States are immutable: each retry builds a new instance with the index advanced. onExhausted
     * is copied into every successor, so it is still present when the last state reports
     * exhaustion.
     */
    public static abstract class RetryPolicy extends IRetryAttempt {
        /**
         * On exhaust, the caller will see a corresponding {@link Failure.Exhausted} result.
         * However, if this attribute returns a proper value, it will be used instead.
         */
        public final Supplier<BillingResult> onExhausted;

        @Override
        /* package */ Supplier<BillingResult> getOnExhausted() {
            return onExhausted;
        }

        /** Use this to construct a basic, constant retry attempt type. */
        public static Constant forConstant(int maxNumAttempts, float delayBetweenAttemptsInSecs) {
            // Starts at index 0, the first run. tryAgain allows indices only below maxNumAttempts,
            // so maxNumAttempts 3 gives runs at indices 0, 1 and 2, that is the first run plus two
            // retries, each after the same delay.
            return new Constant(0, maxNumAttempts, delayBetweenAttemptsInSecs, null);
        }

        /** Use this to construct an advanced/elastic retry attempt type. */
        public static Exponential forExponential(float baseDelayInSecs, float maxDelayInSecsOrNegative,
                float maxRandomExtraDelayInSecsOrNegative, Integer maxNumAttemptsOrNull) {
            // The initial state has index 0 and a computed delay of 0. That delay is never waited
            // on, because runImpl starts the first attempt at once.
            return new Exponential(baseDelayInSecs, maxDelayInSecsOrNegative, maxRandomExtraDelayInSecsOrNegative,
                    maxNumAttemptsOrNull, 0, 0f, null);
        }

        /** Use this one to convert a leaner structure into this advanced class. */
        public static RetryPolicy fromProfile(RetryProfile profile) {
            // Profile intervals are in milliseconds and are divided by 1000f, so 1500 ms becomes
            // 1.5 s. A missing max interval or random extra becomes -1, which the exponential
            // policy treats as no cap or no extra. requireNonNull throws if the fold yields null.
            return Objects.requireNonNull(profile.fold(
                uniform -> forConstant(uniform.getMaxNumAttempts(), uniform.getIntervalMillis() / 1000f),
                backout -> forExponential(backout.getBaseIntervalMillis() / 1000f,
                        backout.getMaxIntervalMillis() != null ? backout.getMaxIntervalMillis() / 1000f : -1f,
                        backout.getMaxRandomExtraDelayMillis() != null ? backout.getMaxRandomExtraDelayMillis() / 1000f : -1f,
                        backout.getMaxNumAttempts())));
        }

        public static RetryPolicy fromRetryPolicies(RetryPolicies retryPolicies, Function<RetryPolicies, RetryProfile> getProfile,
                Supplier<RetryProfile> fallbackProfileOrNone) {
            // Takes the first profile found: the one getProfile selects, else the map's default
            // override when that selection is null, else the fallback supplier's profile. A null
            // map or a null fallback skips its step. When nothing yields a profile, the shared
            // default policy is returned.
            return OptionalUtils.or(Optional.ofNullable(retryPolicies)
                    .flatMap(retryPoliciesMap -> {
                        final RetryProfile specified = getProfile.apply(retryPoliciesMap);
                        return Optional.ofNullable(specified == null ? retryPoliciesMap.getDefaultRetryProfileOverride() : specified);
                    }), () -> Optional.ofNullable(fallbackProfileOrNone)
                            .flatMap(getProfilePolicy -> Optional.ofNullable(getProfilePolicy.get())))
                .map(RetryPolicy::fromProfile)
                .orElse(DefaultRetryPolicyHolder.INSTANCE);
        }

        public RetryPolicy(Supplier<BillingResult> onExhausted) {
            this.onExhausted = onExhausted;
        }

        public static final class Constant extends RetryPolicy {
            public final int attemptIndex;
            public final int maxNumAttempts;
            public final float delayBetweenAttemptsInSecs;

            public Constant(
                int attemptIndex,
                int maxNumAttempts,
                float delayBetweenAttemptsInSecs,
                Supplier<BillingResult> onExhausted) {
                super(onExhausted);
                this.attemptIndex = attemptIndex;
                this.maxNumAttempts = maxNumAttempts;
                this.delayBetweenAttemptsInSecs = delayBetweenAttemptsInSecs;
            }

            @Override
            /* package */ Optional<IRetryAttempt> tryAgain() {
                final int nextAttemptIndex = attemptIndex + 1;
                return OptionalUtils.of(nextAttemptIndex < maxNumAttempts,
                        () -> new Constant(nextAttemptIndex, maxNumAttempts, delayBetweenAttemptsInSecs, getOnExhausted()));
            }

            @Override
            float getTimeoutInSecs() {
                return delayBetweenAttemptsInSecs;
            }

            @Override
            public RetryPolicy withOnExhausted(Supplier<BillingResult> onExhaustedOrNull) {
                // Keeps the current attempt index, so swapping the supplier mid-sequence does not
                // restart the count.
                return new Constant(attemptIndex, maxNumAttempts, delayBetweenAttemptsInSecs, onExhaustedOrNull);
            }

            @Override
            public String toString() {
                return String.format(Locale.getDefault(), "%s (attemptIndex=%d maxNumAttempts=%d delayBetweenAttemptsInSecs=%f)",
                        getClass().getSimpleName(), attemptIndex, maxNumAttempts, delayBetweenAttemptsInSecs);
            }
        }

        public static final class Exponential extends RetryPolicy {
            public final float baseDelayInSecs;
            /**
             * Zero or negative disables the cap, since every use checks for a value above 0.
             */
            public final float maxDelayInSecs;
            /**
             * Zero or negative disables the random extra.
             */
            public final float maxRandomExtraDelayInSecs;
            /**
             * Null means retries are unlimited.
             */
            public final Integer maxNumAttempts;
            public final int attemptIndex;
            /**
             * Wait before the attempt this state stands for, already capped and including its
             * random extra.
             */
            public final float nextDelayInSecs;

            public Exponential(
                    float baseDelayInSecs, float maxDelayInSecsOrNegative, float maxRandomExtraDelayInSecsOrNegative,
                    Integer maxNumAttemptsOrNull, int attemptIndex, float calculatedNextDelayInSecs,
                    Supplier<BillingResult> onExhaustedOrNull) {
                super(onExhaustedOrNull);
                this.baseDelayInSecs = baseDelayInSecs;
                this.maxDelayInSecs = maxDelayInSecsOrNegative;
                this.maxRandomExtraDelayInSecs = maxRandomExtraDelayInSecsOrNegative;
                this.maxNumAttempts = maxNumAttemptsOrNull;
                this.attemptIndex = attemptIndex;
                this.nextDelayInSecs = calculatedNextDelayInSecs;
            }

            @Override
            /* package */ Optional<IRetryAttempt> tryAgain() {
                final int nextAttemptIndex = attemptIndex + 1;
                // This limit is inclusive: with maxNumAttempts 3, indices 1, 2 and 3 pass and
                // index 4 ends the sequence, giving the first run plus three retries.
                if (maxNumAttempts != null && nextAttemptIndex > maxNumAttempts) {
                    return Optional.empty();
                }
                final float randomExtraDelayInSecs =  maxRandomExtraDelayInSecs > 0f ?
                        MiscUtils.randomInclusive(maxRandomExtraDelayInSecs) : 0f;
                final double nextDelayInSecs;
                // Once the previous delay has reached the cap, the exponential step is skipped and
                // the cap is reused. The stored delay includes the random extra, so it can sit a
                // little above the cap, for example 3.07 s with a 3 s cap.
                if (maxDelayInSecs > 0f && this.nextDelayInSecs >= maxDelayInSecs) {
                    nextDelayInSecs = maxDelayInSecs;
                } else {
                    // The exponent is the current index, so the first retry waits baseDelayInSecs.
                    // With base 0.5 the delays are 0.5, about 1.36, then 3.69 capped to 3.0, each
                    // plus the random extra. A negative maxDelayInSecs means no cap.
                    nextDelayInSecs = baseDelayInSecs * Math.exp(attemptIndex);
                }
                // The delay is capped before the random extra is added, so the stored value can
                // exceed the cap by the extra drawn for this step.
                return Optional.of(new Exponential(baseDelayInSecs, maxDelayInSecs, maxRandomExtraDelayInSecs,
                        maxNumAttempts, nextAttemptIndex, (float) ((maxDelayInSecs > 0f ? Math.min(nextDelayInSecs, maxDelayInSecs) : nextDelayInSecs) + randomExtraDelayInSecs),
                        getOnExhausted()));
            }

            @Override
            float getTimeoutInSecs() {
                return nextDelayInSecs;
            }

            @Override
            public RetryPolicy withOnExhausted(Supplier<BillingResult> onExhaustedOrNull) {
                return new Exponential(baseDelayInSecs, maxDelayInSecs, maxRandomExtraDelayInSecs,
                        maxNumAttempts, attemptIndex, nextDelayInSecs, onExhaustedOrNull);
            }

            @Override
            public String toString() {
                return String.format(Locale.getDefault(), "%s (attemptIndex=%d nextDelayInSecs=%f " +
                                "maxNumAttempts=%s maxDelayInSecs=%f maxRandomExtraDelayInSecs=%f)",
                        getClass().getSimpleName(), attemptIndex, nextDelayInSecs,
                        maxNumAttempts != null ? String.valueOf(maxNumAttempts) : "<unlimited>",
                        maxDelayInSecs, maxRandomExtraDelayInSecs);
            }
        }
    }

    private static final class DefaultRetryPolicyHolder {
        /**
         * Under the exponential steps, a run that keeps asking to try again executes four times in
         * all, then ends as Exhausted.
         */
        public static final RetryPolicy INSTANCE = RetryPolicy.forExponential(0.5f, 3.0f, 0.1f, 3);
    }

    public abstract static class Failure {
        /**
         * Dispatches on the concrete subclass. Any Failure that is not Aborted, Exhausted or
         * Terminated is cast to Cancelled, so a new subclass needs its own branch here.
         */
        public <T> T fold(Function<Aborted, T> onAborted, Function<Exhausted, T> onExhausted,
                Function<Terminated, T> onTerminated, Function<Cancelled, T> onCancelled) {
            if (this instanceof Aborted) {
                return onAborted.apply((Aborted) this);
            } else if (this instanceof Exhausted) {
                return onExhausted.apply((Exhausted) this);
            } else if (this instanceof Terminated) {
                return onTerminated.apply((Terminated) this);
            } else {
                return onCancelled.apply((Cancelled) this);
            }
        }

        /**
         * Aborted defers to its Error. Exhausted uses the onExhausted override when one is
         * present, or else a generic ERROR. Terminated puts its message, or "Terminated", into an
         * ERROR result. Cancelled maps to the shared user-cancelled result.
         */
        public BillingResult toBillingResult() {
            return fold(aborted -> aborted.error.toBillingResult(),
                    exhausted -> exhausted.getBillingResultOverride()
                            .orElse(BillingResult.create(BillingClient.BillingResponseCode.ERROR, "Exhausted all retries")),
                    terminated -> BillingResult.create(BillingClient.BillingResponseCode.ERROR, terminated.toString()),
                    cancelled -> BillingResultHelper.USER_CANCELED);
        }


        /** Irrecoverable error, abort. */
        public static final class Aborted extends Failure {
            public final Error error;

            @Override
            public String toString() {
                return "Aborted: " + error;
            }

            public Aborted(Error error) {
                this.error = error;
            }
        }

        /** All retry attempts have been exhausted. */
        public static final class Exhausted extends Failure {
            /**
             * Null when the policy had no onExhausted supplier or the supplier returned null.
             * toBillingResult then falls back to a generic ERROR.
             */
            public final BillingResult billingResultOverride;

            public Exhausted(BillingResult billingResultOverride) {
                this.billingResultOverride = billingResultOverride;
            }

            @Override
            public String toString() {
                return "Exhausted";
            }

            public static Exhausted getInstance() {
                return InstanceHolder.instance;
            }

            Optional<BillingResult> getBillingResultOverride() {
                return Optional.ofNullable(billingResultOverride);
            }

            /**
             * Builds a new instance, so the shared instance with its null override is never
             * altered.
             */
            public Exhausted withBillingResultOverride(BillingResult onExhaustedOrNull) {
                return new Exhausted(onExhaustedOrNull);
            }

            private static final class InstanceHolder {
                public static final Exhausted instance = new Exhausted(null);
            }
        }

        /** Intentional interruption of a retry sequence. */
        public static final class Terminated extends Failure {
            public final String message;

            public Terminated() {
                this(null);
            }

            public Terminated(String messageOrNull) {
                this.message = messageOrNull;
            }

            public Optional<String> getMessage() {
                // Goes through NonEmptyString, so toString falls back to "Terminated" whenever
                // that yields no string.
                return NonEmptyString.of(message).map(NonEmptyString::getString);
            }

            @Override
            public String toString() {
                return getMessage().orElse("Terminated");
            }


            public static Terminated getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }

            public static Terminated of(Action.Terminate terminate) {
                // A Terminate that carries a message gives a new Terminated with that message. One
                // without a message reuses the shared default.
                return OptionalUtils.fold(terminate.getMessage(), Terminated::new, Terminated::getDefault);
            }

            private static final class DefaultInstanceHolder {
                public static final Terminated INSTANCE = new Terminated();
            }
        }

        /** Cancelled by user/client code. */
        public static final class Cancelled extends Failure {
            private static final class InstanceHolder {
                public static final Cancelled INSTANCE = new Cancelled();
            }
        }
    }

    /**
     * The caller keeps one Canceller and passes it to run. cancel only sets a flag. runImpl reads
     * that flag before dispatch, when the worker starts, and after a TryAgain. So a running
     * attempt is not interrupted: its value or Terminate still ends the run, and the cancel takes
     * effect only if the attempt asks to try again.
     */
    public static final class Canceller {
        private static final class DefaultInstanceHolder {
            /**
             * Used when no canceller is given. Nothing hands this instance out, so its flag stays
             * false.
             */
            public static final Canceller INSTANCE = new Canceller();
        }

        public final AtomicBoolean cancelled = new AtomicBoolean(false);

        public void cancel() {
            cancelled.set(true);
        }

        private boolean isCancelled() {
            return cancelled.get();
        }
    }

    /**
     * Each call handles one attempt and owns one result future. A rerun is a recursive call with a
     * new future, whose outcome is handed to finalResult::complete, so the caller's future is
     * settled by whichever attempt ends the sequence.
     */
    public static <T> CompletableFuture<Either<Failure, T>> runImpl(IRetryAttempt retryAttempt, Canceller cancellerOrNull,
            Supplier<CompletableFuture<Either<Action, T>>> action) {
        final CompletableFuture<Either<Failure, T>> finalResult = new CompletableFuture<>();
        final Canceller canceller = cancellerOrNull != null ? cancellerOrNull : Canceller.DefaultInstanceHolder.INSTANCE;
        // Checked on the caller's thread, so a canceller that is already cancelled yields
        // Cancelled without dispatching anything.
        if (canceller.isCancelled()) {
            FutureUtils.completeAsLeft(finalResult, Failure.Cancelled.InstanceHolder.INSTANCE);
            return finalResult;
        }
        // runAsync without an executor uses the common ForkJoinPool, so the action's supplier is
        // called off the caller's thread.
        CompletableFuture.runAsync(() -> {
            // A cancel that arrives after dispatch but before the action starts is reported as
            // Cancelled too.
            if (canceller.isCancelled()) {
                FutureUtils.completeAsLeft(finalResult, Failure.Cancelled.InstanceHolder.INSTANCE);
                return;
            }
            // Exceptions thrown synchronously in this block, such as from action.get(), end the
            // run as Aborted instead of escaping into runAsync and leaving finalResult incomplete.
            try {
                FutureUtils.voidFold(action.get(), actionOut -> {
                    if (actionOut instanceof Action.TryAgain) {
                        // A cancel made while the attempt ran stops the sequence here, before
                        // another attempt is scheduled.
                        if (canceller.isCancelled()) {
                            FutureUtils.completeAsLeft(finalResult, Failure.Cancelled.InstanceHolder.INSTANCE);
                            return;
                        }
                        // tryAgain yields the next state or empty. The current state is not
                        // changed, so every successor starts from its own copy.
                        OptionalUtils.voidFold(retryAttempt.tryAgain(), nextAttempt -> {
                            Logger.debug("[AsyncRetryScheduler] Re-scheduling [%s]", nextAttempt.toString());
                            // The wait is the next state's delay converted to milliseconds and
                            // truncated, so 0.55 s becomes 550 ms. The rerun gets the same
                            // canceller and action.
                            scheduledExecutorService.schedule(() -> {
                                final CompletableFuture<Either<Failure, T>> nextAttemptsResult =
                                        runImpl(nextAttempt, canceller, action);
                                FutureUtils.ifCompleted(nextAttemptsResult, finalResult::complete);
                            }, (long) (nextAttempt.getTimeoutInSecs() * 1000f), TimeUnit.MILLISECONDS);
                        }, () -> {
                            // The onExhausted supplier is called only here, once per run. Its
                            // result, possibly null, becomes the override on a new Exhausted.
                            FutureUtils.completeAsLeft(finalResult, Failure.Exhausted.getInstance()
                                    .withBillingResultOverride(retryAttempt.getOnExhausted() != null ?
                                            retryAttempt.getOnExhausted().get() : null));
                        });
                    } else if (actionOut instanceof Action.Terminate) {
                        FutureUtils.completeAsLeft(finalResult, Failure.Terminated.of((Action.Terminate) actionOut));
                    } else {
                        FutureUtils.completeAsLeft(finalResult,
                                new Failure.Aborted(Error.of("Unsupported async retry scheduler action: '%s'",
                                actionOut.getClass().getSimpleName())));
                    }
                }, out -> FutureUtils.completeAsRight(finalResult, out));
            } catch (Throwable t) {
                FutureUtils.completeAsLeft(finalResult,
                        new Failure.Aborted(Error.of(t, "Async retry scheduler has caught an exception")));
            }
        });
        // Returned before the action runs. It is completed later from a worker or scheduler
        // thread.
        return finalResult;
    }
}
