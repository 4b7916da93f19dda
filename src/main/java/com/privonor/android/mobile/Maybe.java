package com.privonor.android.mobile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Wrapper value class for accepting nullable values
 *
 * @param <T> Value type
 */
@SuppressWarnings({"WeakerAccess", "CastCanBeRemovedNarrowingVariableType"})
public final class Maybe<T> {

    /**
     * Inner value
     */
    public final Object value;

    /**
     * Creates a Maybe instance from a value
     *
     * @param value Value for Maybe
     */
    public static <T> Maybe<T> of(T value) {
        // There is no null check: of(null) gives a some holding null, and isSome reports it as
        // present. Use ofNullable to turn null into none.
        return new Maybe<T> (value);
    }

    /**
     * Creates a Maybe instance from a nullable value
     *
     * @param value Value for Maybe
     */
    public static <T> Maybe<T> ofNullable(@Nullable T value) {
        return value == null ? Maybe.none() : Maybe.of(value);
    }

    /**
     * Creates a Maybe instance without a value
     */
    public static <T> Maybe<T> none() {
        //noinspection unchecked
        return (Maybe<T>) NoneInstanceHolder.INSTANCE;
    }

    /**
     * Creates a Maybe instance from a nullable value if condition is true, otherwise creates a Maybe instance without a value
     *
     * @param condition      Predicate to check
     * @param valueSupplier  Supplier to get a value in case if condition is true
     */
    public static <T> Maybe<T> when(boolean condition, @NotNull Supplier<? extends @Nullable T> valueSupplier) {
        return condition ? Maybe.ofNullable(valueSupplier.get()) : Maybe.none();
    }

    /**
     * Creates a Maybe instance from a nested nullable Maybe value if condition is true, otherwise creates a Maybe instance without a value
     *
     * @param condition      Predicate to check
     * @param valueSupplier  Supplier to get a value in case if condition is true
     */
    public static <T> Maybe<T> whenFlat(boolean condition, @NotNull Supplier<@NotNull ? extends Maybe<@Nullable ? extends T>> valueSupplier) {
        if (condition) {
            //noinspection unchecked
            return (Maybe<T>) Objects.requireNonNull(valueSupplier.get());
        } else {
            return Maybe.none();
        }
    }

    /**
     * Creates a Maybe instance from an Optional instance
     */
    @NotNull
    public static <T> Maybe<T> fromOptional(@NotNull Optional<T> optional) {
        // An empty Optional maps to none. A present value is never null, so the result is never a
        // some holding null.
        return optional.isPresent() ? Maybe.of(optional.get()) : Maybe.none();
    }

    /**
     * Flattens a nested Maybe
     */
    @NotNull
    public static <T> Maybe<T> flatten(@NotNull Maybe<Maybe<T>> outerMaybe) {
        return outerMaybe.flatMap(Function.identity());
    }

    /**
     * @return true if has a value
     */
    public boolean isSome() {
        return !isNone();
    }

    /**
     * @return true if does not have a value
     */
    public boolean isNone() {
        // None is recognized by identity with the single sentinel. A Maybe built through the
        // public constructor is therefore always a some, whatever its value.
        return this == NoneInstanceHolder.INSTANCE;
    }

    /**
     * Checks if a value matches a predicate
     *
     * @param predicate Predicate to check
     * @return true if has a value and the predicate returns true for that value, otherwise false
     */
    public boolean contains(Function<T, Boolean> predicate) {
        return isSome() && predicate.apply(get());
    }

    /**
     * Gets a value without checking if it is present
     */
    public T get() {
        //noinspection unchecked
        return (T) value;
    }

    /**
     * Gets the value
     *
     * @throws IllegalStateException if has no value
     */
    public T getOrThrow() throws IllegalStateException {
        if (isNone()) {
            throw new IllegalStateException("Maybe is none");
        }
        return get();
    }

    /**
     * @return The value if present, otherwise the passed fallback
     */
    public T orElse(T fallback) {
        return isSome() ? get() : fallback;
    }

    /**
     * @return The value if present, otherwise the fallback supplied by the passed supplier
     */
    public T orElseGet(Supplier<? extends T> fallback) {
        return isSome() ? get() : fallback.get();
    }

    /**
     * Converts this Maybe instance to a Maybe instance of another type by applying the passed mapping function to its value
     *
     * @param mapping Mapping function
     * @return A new Maybe instance with the new value type
     */
    @NotNull
    public <U> Maybe<U> map(@NotNull Function<? super T, ? extends @Nullable U> mapping) {
        return isSome() ? Maybe.ofNullable(mapping.apply(get())) : Maybe.none();
    }

    /**
     * Converts this Maybe instance to a nested Maybe instance of another type by applying the passed mapping function to its value
     *
     * @param mapping Mapping function
     * @return A new Maybe instance with the new value type
     */
    @NotNull
    public <U> Maybe<U> flatMap(@NotNull Function<? super T, ? extends Maybe<@Nullable ? extends U>> mapping) {
        if (isSome()) {
            //noinspection unchecked
            return (Maybe<U>) Objects.requireNonNull(mapping.apply(get()));
        } else {
            return Maybe.none();
        }
    }

    /**
     * Filters a Maybe instance by a predicate for its value
     *
     * @param predicate Predicate to filter by
     * @return A new Maybe instance with the same value if it is present and matches the predicate, otherwise a none instance
     */
    @NotNull
    public Maybe<T> filter(@NotNull Function<T, Boolean> predicate) {
        // Returns this same instance when the predicate holds.
        return isSome() && predicate.apply(get()) ? this : Maybe.none();
    }

    /**
     * Matches the This Maybe instance against a value.
     *
     * @param onSome Value mapping function
     * @param onNone Input supplier
     * @return Result of the match operation
     */
    @NotNull
    public <U> U fold(
            @NotNull Function<T, ? extends U> onSome,
            @NotNull Supplier<? extends U> onNone
    ) {
        return isSome() ? onSome.apply(get()) : onNone.get();
    }

    /**
     * Matches the This Maybe instance against a value.
     *
     * @param onSome Value consumer
     * @param onNone None callback
     */
    public void voidFold(
            @NotNull Consumer<? super T> onSome,
            @NotNull Runnable onNone
    ) {
        if (isSome()) {
            onSome.accept(get());
        } else {
            onNone.run();
        }
    }

    @NotNull
    public Maybe<T> or(@NotNull Supplier<? extends Maybe<? extends T>> onNoneSupplier) {
        //noinspection unchecked
        return isSome() ? this : Objects.requireNonNull((Maybe<T>) onNoneSupplier.get());
    }

    /**
     * Calls the provided callback with the value inside if it is present
     */
    public void ifSome(@NotNull Consumer<? super T> onSome) {
        if (isSome()) {
            onSome.accept(get());
        }
    }

    /**
     * Calls the provided callback if no value is present
     */
    public void ifNone(@NotNull Runnable onNone) {
        if (isNone()) {
            onNone.run();
        }
    }

    /**
     * Converts this Maybe instance to an instance of Either
     * where the either value type is this instance's value type, and this instance's none to the either left type.
     *
     * @param leftSupplier Left supplier
     * @param <A> Left value type
     * @return Either instance
     */
    @NotNull
    public <A> Either<A, T> toEither(@NotNull Supplier<A> leftSupplier) {
        return isSome() ? Either.right(get()) : Either.left(leftSupplier.get());
    }

    /**
     * Zips this Maybe instance with another Maybe instance by applying the passed merge function to the inner values
     *
     * @param other      Other Maybe instance
     * @param mergeFunc  Merge function to apply to the inner values
     * @return           Maybe instance conjugating the inner values
     */
    @NotNull
    public <U, K> Maybe<K> zip(@NotNull Maybe<U> other, @NotNull BiFunction<T, U, K> mergeFunc) {
        // None if either side is none, or if mergeFunc returns null.
        return isSome() && other.isSome() ? Maybe.ofNullable(mergeFunc.apply(get(), other.get())) : Maybe.none();
    }

    /**
     * Converts this Maybe instance to an Optional instance
     *
     * @return Optional instance with the same value type
     */
    @NotNull
    public Optional<T> toOptional() {
        // A some holding null throws NullPointerException here, since Optional.of rejects null.
        return isSome() ? Optional.of(get()) : Optional.empty();
    }

    /**
     * Converts this Maybe instance to a Java Stream instance
     *
     * @return Stream instance with either zero or one element
     */
    @NotNull
    public Stream<T> stream() {
        return isSome() ? Stream.of(get()) : Stream.empty();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof Maybe)) return false;
        Maybe<?> otherMaybe = (Maybe<?>) other;
        // Compares inner values only. None's value is an object no other Maybe holds, so none
        // equals only itself. Two somes holding null are equal.
        return Objects.equals(value, otherMaybe.value);
    }

    @Override
    public int hashCode() {
        // Both none and a some holding null hash to 0. This stays consistent with equals because
        // neither equals the other.
        return isSome() ? Objects.hashCode(value) : 0;
    }

    @Override
    public String toString() {
        String res = "Maybe.";
        if (isSome()) {
            res += "some(" + value + ")";
        }  else {
            res += "none()";
        }
        return res;
    }

    public Maybe(Object value) {
        this.value = value;
    }

    private static final class NoneInstanceHolder {
        /**
         * A fresh Object as the value keeps none unequal to every some, including one holding
         * null.
         */
        public static final Maybe<Object> INSTANCE = new Maybe<>(new Object());
    }
}
