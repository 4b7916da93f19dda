/*
 * Wraps a java.util.UUID. parse trims the text and turns any parsing failure into a Left Error
 * instead of throwing. toString returns the plain UUID text, so a parse-then-toString round trip
 * drops surrounding whitespace.
 */
package com.privonor.android.mobile;

import org.jetbrains.annotations.NotNull;

import java.util.UUID;

public final class LoginUuid {

    @NotNull
    public final UUID uuid;

    @NotNull
    public UUID toUuid() {
        return uuid;
    }

    @NotNull
    public static Either<Error, LoginUuid> parse(@NotNull String loginUuid) {
        try {
            return Either.right(new LoginUuid(UUID.fromString(loginUuid.trim())));
        } catch (Exception e) {
            return Either.left(Error.of(e, "Failed to parse login UUID"));
        }
    }

    @Override
    public String toString() {
        return uuid.toString();
    }

    public LoginUuid(@NotNull UUID uuid) {
        this.uuid = uuid;
    }
}
