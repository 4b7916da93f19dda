/*
 * Immutable holder for the auth token and an optional refresh token that a login returns.
 * LoginPrivonorWidget.refreshToken receives it back later. Both fields are final. The refresh
 * token may be null, and getRefreshToken wraps it in a new Optional on each call so callers can
 * test for it.
 */
package com.privonor.android.mobile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Optional;

public final class LoginInfo {

    @NotNull
    public final AuthToken token;

    @NotNull
    public AuthToken getToken() {
        return token;
    }

    @Nullable
    public final AuthRefreshToken refreshToken;

    @NotNull
    public Optional<AuthRefreshToken> getRefreshToken() {
        return Optional.ofNullable(refreshToken);
    }

    public LoginInfo(
            @NotNull AuthToken token,
            @Nullable AuthRefreshToken refreshToken
    ) {
        this.token = token;
        this.refreshToken = refreshToken;
    }

    /**
     * Does exactly what the constructor does and checks neither argument.
     */
    @NotNull
    public static LoginInfo create(
            @NotNull AuthToken token,
            @Nullable AuthRefreshToken refreshToken
    ) {
        return new LoginInfo(token, refreshToken);
    }

    @NotNull
    public static LoginInfo create(@NotNull AuthToken token) {
        // The result has no refresh token, so LoginPrivonorWidget.refreshToken cannot refresh it.
        return create(token, null);
    }
}
