package com.privonor.android.mobile;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * This class provides functions that didn't fit into {@link java.util.Optional} shell.
 */
public final class OptionalUtils {
    /**
     * Literally like a switch statement.
     *
     * @param optional Optional.
     * @param ifPresent If present.
     * @param ifNotPresent If not present.
     * @param <T> If present type.
     * @param <U> Result type.
     *
     * @return Either value pointed by if present argument or a value
     *         pointed by if not present argument.
     */
    public static <T, U> U fold(final Optional<T> optional,
                                final Function<T, ? extends U> ifPresent,
                                final Supplier<? extends U> ifNotPresent) {
        // Only one of the two functions runs. Unlike map(...).orElseGet(...), a null returned by
        // ifPresent is passed back as is and does not fall through to ifNotPresent.
        return optional.isPresent() ? ifPresent.apply(optional.get()) : ifNotPresent.get();
    }

    /**
     * Convenience method for {@link #fold} when you don't care about the return value.
     *
     * @param optional Optional value.
     * @param ifPresent If present.
     * @param ifNotPresent If not present.
     * @param <T> Type of optional.
     */
    public static <T> void voidFold(final Optional<T> optional,
                                    final Consumer<T> ifPresent,
                                    final Runnable ifNotPresent) {
        // Exactly one of the two callbacks runs.
        if (optional.isPresent()) {
            ifPresent.accept(optional.get());
        } else {
            ifNotPresent.run();
        }
    }

    /**
     * Why is this not in the Optional class by default?
     *
     * @param optional Optional value.
     * @param alternative Method that gets alternative Optional object from somewhere.
     * @param <T> Type of optional and alternative.
     *
     * @return Either the same optional or an alternative from {@code alternative} argument.
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> or(final Optional<T> optional,
                                     final Supplier<? extends Optional<? extends T>> alternative) {
        // alternative is called only when optional is empty. If it returns null, requireNonNull
        // throws. The cast holds because an Optional is only read from, never written.
        return optional.isPresent() ? optional : (Optional<T>) Objects.requireNonNull(alternative.get());
    }

    /**
     * A static builder of optional objects that calls a method only if a condition is met.
     *
     * @param condition Condition.
     * @param method Method.
     * @param <T> Return type.
     *
     * @return Optional result of a method or an empty optional instance.
     */
    public static <T> Optional<T> of(final boolean condition,
                                     final Supplier<? extends T> method) {
        // method runs only when condition is true. A null result becomes an empty Optional instead
        // of throwing.
        return condition ? Optional.ofNullable(method.get()) : Optional.empty();
    }

    /**
     * A static builder of optional objects that calls a method that returns an Optional only if a
     * condition is met.
     *
     * @param condition Condition.
     * @param method Method.
     * @param <T> Return type.
     *
     * @return Optional result of a method or an empty optional instance.
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> ofFlat(final boolean condition,
                                         final Supplier<? extends Optional<? extends T>> method) {
        if (condition) {
            // A null Optional from method becomes empty here, whereas or() throws for the same
            // case.
            final Optional<T> opt = (Optional<T>) method.get();
            return opt == null ? Optional.empty() : opt;
        } else {
            return Optional.empty();
        }
    }

    /**
     * Checks whether the underlying value satisfies the predicate.
     *
     * @param optional Optional value.
     * @param predicate Predicate.
     * @param <T> Type of the optional value.
     *
     * @return Result of predicate test or {@code false} if the value is {@link Optional#empty}.
     */
    public static <T> boolean contains(final Optional<T> optional,
                                       final Function<T, Boolean> predicate) {
        // An empty optional gives false. The Boolean result is unboxed, so a predicate that
        // returns null throws NullPointerException.
        return fold(optional, predicate, () -> false);
    }
}
