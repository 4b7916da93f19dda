package com.privonor.android.mobile;

/**
 * A strong-typed authentication token.
 *
 * @implSpec Strictly immutable struct.
 */
public final class AuthToken {
    public TokenValue getValue() {
        return value;
    }

    public final TokenValue value;

    public AuthToken(TokenValue value) {
        this.value = value;
    }

    /**
     * This is equivalent to the constructor, and the value is stored as given.
     */
    public static AuthToken of(TokenValue value) {
        return new AuthToken(value);
    }
}
