/*
 * Holds exactly one of two alternatives, a left or a right value, tagged by an int type and kept
 * in one untyped field. Factories set the tag, and every query, fold, map and flat map branches on
 * it and reads the value through an unchecked cast, so the generic types are only as right as the
 * call that built the instance. Other types here use it with an Error on the left and a result on
 * the right, and flatMapRight chains stop at the first left. An instance never changes after
 * construction; maps either build a new one or return this under a new static type.
 */
package com.privonor.android.mobile;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Either<A, B> {

    /**
     * Lint checks that the type field only takes LEFT or RIGHT; source retention means nothing of
     * this exists at runtime.
     */
    @IntDef({
            Type.LEFT,
            Type.RIGHT,
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface Type {
        int LEFT = 0;
        int RIGHT = 1;
    }

    public final @Type int type;
    /**
     * Shared by both sides; getLeft and getRight cast it without a check, so which getter is valid
     * depends on type alone.
     */
    public final @Nullable Object value;

    /**
     * The tag is not checked here, and fold, mapBoth, swap and toString treat any value other than
     * LEFT as a right.
     */
    public <T> Either(@Type int type, @Nullable T value) {
        this.type = type;
        this.value = value;
    }

    public static <A, B> @NonNull Either<A, B> left(@NonNull A value) {
        return new Either<>(Type.LEFT, value);
    }

    public static <A, B> @NonNull Either<A, B> right(@NonNull B value) {
        return new Either<>(Type.RIGHT, value);
    }

    /**
     * A right with a null value, for results that carry nothing; asRight on it yields an empty
     * Optional, so test it with isRight.
     */
    public static <A> @NonNull Either<A, Void> rightUnit() {
        return new Either<>(Type.RIGHT, null);
    }

    public static <B> @NonNull Either<Void, B> leftUnit() {
        return new Either<>(Type.LEFT, null);
    }

    public @NonNull Optional<A> asLeft() {
        // Uses ofNullable, so a left whose value is null also gives an empty Optional.
        return type == Type.LEFT ? Optional.ofNullable(getLeft()) : Optional.empty();
    }

    public @NonNull Optional<B> asRight() {
        return type == Type.RIGHT ? Optional.ofNullable(getRight()) : Optional.empty();
    }

    public @NonNull Maybe<A> asMaybeLeft() {
        return type == Type.LEFT ? Maybe.of(getLeft()) : Maybe.none();
    }

    public @NonNull Maybe<B> asMaybeRight() {
        return type == Type.RIGHT ? Maybe.of(getRight()) : Maybe.none();
    }

    //region Conditionals
    public boolean containsLeft(Function<A, Boolean> predicate) {
        // Short-circuits, so the predicate runs only on a left; a right gives false without
        // calling it.
        return (type == Type.LEFT) && predicate.apply(getLeft());
    }

    public boolean containsRight(Function<B, Boolean> predicate) {
        return (type == Type.RIGHT) && predicate.apply(getRight());
    }
    //endregion

    //region Folds and maps
    public void voidFold(
            @NonNull Consumer<? super A> onLeft,
            @NonNull Consumer<? super B> onRight) {
        if (type == Type.LEFT) {
            onLeft.accept(getLeft());
        }
        else {
            onRight.accept(getRight());
        }
    }

    public <U> U fold(
            @NonNull Function<A, ? extends U> onLeft,
            @NonNull Function<B, ? extends U> onRight)
    {
        // Exactly one of the two functions runs, chosen by the tag.
        return type == Type.LEFT ? onLeft.apply(getLeft()) : onRight.apply(getRight());
    }

    /**
     * On a right this returns the same instance cast to the new left type; generics are erased, so
     * the cast changes only the static type.
     */
    @SuppressWarnings("unchecked")
    public <A1> @NonNull Either<A1, B> mapLeft(Function<A, A1> mapper) {
        return type == Type.LEFT ? Either.left(mapper.apply(getLeft())) : (Either<A1, B>)this;
    }

    @SuppressWarnings("unchecked")
    public <B1> @NonNull Either<A, B1> mapRight(Function<B, B1> mapper) {
        return type == Type.RIGHT ? Either.right(mapper.apply(getRight())) : (Either<A, B1>)this;
    }

    public <A1, B1> @NonNull Either<A1, B1> mapBoth(
            Function<A, A1> leftMapper,
            Function<B, B1> rightMapper)
    {
        return type == Type.LEFT ? Either.left(leftMapper.apply(getLeft()))
                : Either.right(rightMapper.apply(getRight()));
    }
    //endregion

    //region Flat maps and actions
    @SuppressWarnings("unchecked")
    public <A1> @NonNull Either<A1, B> flatMapLeft(Function<A, Either<A1, B>> mapper) {
        // The mapper's own result is returned, so it may turn a left into a right.
        return type == Type.LEFT ? mapper.apply(getLeft()) : (Either<A1, B>)this;
    }

    @SuppressWarnings("unchecked")
    public <B1> @NonNull Either<A, B1> flatMapRight(Function<B, Either<A, B1>> mapper) {
        return type == Type.RIGHT ? mapper.apply(getRight()) : (Either<A, B1>)this;
    }

    public void ifLeft(Consumer<? super A> action) {
        if (type == Type.LEFT) {
            action.accept(getLeft());
        }
    }

    public void ifRight(Consumer<? super B> action) {
        if (type == Type.RIGHT) {
            action.accept(getRight());
        }
    }
    //endregion

    //region Getters
    @SuppressWarnings("unchecked")
    public A getLeft() {
        // Unchecked cast of the erased value: calling this on a right does not throw here, and a
        // wrong type surfaces as a ClassCastException where the caller uses the result.
        // getLeftOrThrow fails on the wrong side instead.
        return (A)value;
    }

    public A getLeftOrThrow() throws IllegalStateException {
        if (!isLeft()) {
            throw new IllegalStateException("Either is not left");
        }
        return getLeft();
    }

    @SuppressWarnings("unchecked")
    public B getRight() {
        return (B)value;
    }

    public B getRightOrThrow() throws IllegalStateException {
        if (!isRight()) {
            throw new IllegalStateException("Either is not right");
        }
        return getRight();
    }

    /**
     * A left returns its own value; a right is converted by onRight.
     */
    public @NonNull A getLeftOr(@NonNull Function<B, A> onRight) {
        return fold(value -> value, onRight);
    }

    public @NonNull B getRightOr(@NonNull Function<A, B> onLeft) {
        return fold(onLeft, value -> value);
    }

    /**
     * Any left value is ignored. Example: left(err).getRightOr(5) gives 5, while
     * right(3).getRightOr(5) gives 3.
     */
    public @NonNull B getRightOr(@NonNull B defaultValue) {
        return fold(value -> defaultValue, value -> value);
    }
    //endregion

    //region Creation helpers
    public static <A, B> @NonNull Either<A, B> ofNullable(
            @Nullable B value,
            @NonNull Supplier<? extends A> fallback)
    {
        // Null goes left, and the fallback supplier runs only in that case.
        return value == null ? left(fallback.get()) : right(value);
    }

    public static <A, B> @NonNull Either<A, B> ofBoolean(
            boolean condition,
            Supplier<? extends A> whenFalse,
            Supplier<? extends B> whenTrue)
    {
        // Only the supplier for the chosen side is called.
        return condition ? right(whenTrue.get()) : left(whenFalse.get());
    }

    public static <A, B> @NonNull Either<A, B> ofOptional(
            @NonNull Optional<B> optional,
            @NonNull Supplier<A> fallback)
    {
        return OptionalUtils.fold(optional, Either::right, () -> left(fallback.get()));
    }

    public static <A, B> @NonNull Either<A, B> ofMaybe(
            @NonNull Maybe<B> maybe,
            @NonNull Supplier<A> fallback)
    {
        return maybe.toEither(fallback);
    }
    //endregion

    public boolean isLeft() {
        return type == Type.LEFT;
    }

    public boolean isRight() {
        return type == Type.RIGHT;
    }

    /**
     * Keeps the value and flips the side, so A and B trade places in the type.
     */
    public @NonNull Either<B, A> swap() {
        return type == Type.LEFT ? right(getLeft()) : left(getRight());
    }

    /**
     * Collects the right values of the list, in order, into one list, or yields the first left
     * met; an empty list gives a right with an empty list. Once the accumulator is a left,
     * flatMapRight passes it through unchanged. Example: [right(1), right(2)] gives right([1, 2]);
     * [right(1), left(e), left(f)] gives left(e). The third argument joins partial results and is
     * only needed when the stream runs in parallel.
     */
    @SuppressWarnings("unchecked")
    public static <A, B> @NonNull Either<A, List<B>> merge(@NonNull List<Either<A, B>> list) {
        return list
                .stream()
                .reduce(
                        Either.right(Collections.emptyList()),
                        (acc, either) -> acc.flatMapRight(
                                acc1 -> either.mapRight(
                                        value -> ListUtils.append(acc1, value))),
                        (acc1, acc2) -> acc1.flatMapRight(
                                acc1a -> acc2.mapRight(
                                        acc2a -> ListUtils.concat(acc1a, acc2a))));
    }

    /**
     * Compares the tag and value only; erased generic types play no part, so two lefts holding
     * equal values are equal whatever their declared types.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Either)) {
            return false;
        }
        Either<?, ?> either = (Either<?, ?>)o;
        return type == either.type
                && Objects.equals(value, either.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public @NonNull String toString() {
        return type == Type.LEFT
                ? "Either.left(" + value + ")"
                : "Either.right(" + value + ")";
    }
}
