package com.privonor.android.mobile;

/**
 * Positive integer.
 */
public final class PositiveInteger {
    /**
     * Actual value.
     */
    public final int value;

    /**
     * Getter for {@link #value}.
     *
     * @return Value.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Constructor. Prefer static method {@link #create(int)}, which validates the value.
     *
     * @param value Value.
     */
    public PositiveInteger(final int value) {
        // The value is stored without a check, so 0 or -3 is kept as given.
        this.value = value;
    }

    /**
     * Factory method.
     *
     * @param value Integer value.
     *
     * @return Positive integer.
     */
    public static Either<Error, PositiveInteger> create(final int value) {
        // Zero is rejected, so 1 is the smallest accepted value.
        return Either.ofBoolean(
            value > 0,
            // Error.
            () -> Error.of("Value must be greater than 0"),
            // Success.
            () -> new PositiveInteger(value)
        );
    }
}
