/*
 * Gives a TokenValue its own type as a refresh token, so it cannot be passed where an AuthToken is
 * expected.
 */
package com.privonor.android.mobile;

public final class AuthRefreshToken {
    public TokenValue getValue() {
        return value;
    }

    public final TokenValue value;

    public AuthRefreshToken(TokenValue value) {
        this.value = value;
    }

    public static AuthRefreshToken of(TokenValue value) {
        return new AuthRefreshToken(value);
    }
}
