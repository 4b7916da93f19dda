package com.privonor.android.mobile;

import android.text.TextUtils;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Nonempty string.
 */
public final class NonEmptyString {
    /**
     * String.
     */
    public final String string;

    /**
     * Getter for {@link #string}.
     *
     * @return String.
     */
    public String getString() {
        return string;
    }

    /**
     * Concatenates two nonempty strings. This is a nonempty string as long as both operands are.
     *
     * @param a Nonempty string appended to this one.
     *
     * @return Result of concatenation.
     */
    public NonEmptyString concat(final NonEmptyString a) {
        // The argument goes after this string, so "ab".concat("cd") gives "abcd". Neither operand
        // changes, since strings are immutable.
        return new NonEmptyString(this.string.concat(a.string));
    }

    /**
     * A mixed concatenation of two nonempty strings and a plain string.
     *
     * @param nes A non-empty string, appended last.
     * @param ss A string, placed in between.
     *
     * @return Result of concatenation.
     */
    public NonEmptyString join(final NonEmptyString nes, final String ss) {
        // The order is this string, then ss, then nes. So "ab".join("cd", "-") gives "ab-cd". An
        // empty ss adds nothing. A null ss makes String.concat throw NullPointerException.
        return new NonEmptyString(this.string.concat(ss).concat(nes.string));
    }

    /**
     * Creates a nonempty string from simple string.
     *
     * @param string Simple string.
     *
     * @return Non-empty string in case string parameter was neither null nor empty.
     */
    public static Optional<NonEmptyString> of(final String string) {
        // Null and "" both give an empty result. Whitespace such as " " is accepted, because
        // TextUtils.isEmpty checks only for zero length.
        return Optional.ofNullable(string)
            .filter(s -> !TextUtils.isEmpty(s))
            .map(NonEmptyString::new);
    }

    /**
     * Creates a nonempty string from simple string.
     *
     * @param string Simple string.
     * @param leftNotCreated Callback that provides the actual reason the result is not available.
     *
     * @return Resulting nonempty string.
     */
    public static Either<Error, NonEmptyString> of(final String string,
                                            final Supplier<Error> leftNotCreated) {
        // This applies the same null/empty filter as of(String). For the rejected case,
        // leftNotCreated supplies the error.
        return Either.ofOptional(
            Optional.ofNullable(string)
                .filter(s -> !TextUtils.isEmpty(s))
                .map(NonEmptyString::new),
            leftNotCreated
        );
    }

    /**
     * Concatenation of character and string.
     *
     * @param c Character value.
     * @param s String.
     *
     * @return Non-empty string.
     */
    public static NonEmptyString of(final char c, final String s) {
        // The char leads, so the result has at least one character whatever s is. For example,
        // of('#', "x") gives "#x". With a null s, Java string concatenation gives "#null".
        return new NonEmptyString(c + s);
    }

    @Override
    public String toString() {
        return this.getString();
    }

    /**
     * Constructor. Prefer {@link #of(String)}, which checks that the string is not empty.
     *
     * @param string String.
     */
    public NonEmptyString(final String string) {
        // The value is stored as given, with no emptiness check.
        this.string = string;
    }
}
