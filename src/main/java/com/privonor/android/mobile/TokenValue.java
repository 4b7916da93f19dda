package com.privonor.android.mobile;

import java.util.Optional;

/**
 * A token value (a JWT) along with the optional expiration time that is used in this app.
 * Defaults to the JWT expiration time data unless the token's expiration time was specifically specified.
 */
public final class TokenValue {
    /**
     * The raw token string. toString returns it, so formatting this object prints the token.
     */
    public final String token;
    /**
     * Null means the expiry comes from the decoded JWT instead.
     */
    public final ExpiryTime customExpiryTime;

    public Optional<ExpiryTime> getCustomExpiryTime() {
        return Optional.ofNullable(customExpiryTime);
    }

    /**
     * Returns a new instance and leaves this one unchanged.
     */
    public TokenValue withCustomExpiryTime(final ExpiryTime customExpiryTime) {
        return new TokenValue(token, customExpiryTime);
    }

    @Override
    public String toString() {
        return token;
    }

    /** Includes data validation. */
    public static Either<Error, TokenValue> of(final String token) {
        return of(token, null);
    }

    /** Includes data validation. */
    public static Either<Error, TokenValue> of(final String token, final ExpiryTime customExpiryTime) {
        // Validation is only NonEmptyString.of. An empty or rejected string gives a Left with a
        // generic message.
        return Either
                .ofOptional(NonEmptyString.of(token), () -> Error.of("The provided string is either empty or invalid."))
                .mapRight(ne -> TokenValue.of(ne, customExpiryTime));
    }

    /** Excludes data validation. */
    public static TokenValue of(final NonEmptyString token) {
        return TokenValue.of(token, null);
    }

    /** Excludes data validation. */
    public static TokenValue of(final NonEmptyString token, final ExpiryTime customExpiryTime) {
        return new TokenValue(token.toString(), customExpiryTime);
    }

    public TokenValue(final String token, final ExpiryTime customExpiryTime) {
        this.token = token;
        this.customExpiryTime = customExpiryTime;
    }

    /**
     * Obtains the expiry time for this token value.
     * @param decodeCache Used to cache the decoded JWT data of this token value.
     * @return The token's expiry time information or an {@link Optional#empty()} object if the information could not be acquired.
     */
    Optional<ExpiryTime> getExpiryTime(final JWTCache decodeCache) {
        // A custom expiry takes precedence. Otherwise the token is decoded through the cache if
        // one is given, else parsed directly. A decode failure gives empty rather than an error
        // and is logged only when debug logging is allowed.
        return OptionalUtils.or(getCustomExpiryTime(), () ->
                OptionalUtils
                        .fold(
                                Optional.ofNullable(decodeCache),
                                ifPresent -> ifPresent.decode(token),
                                () -> DecodedJWT.parse(token)
                        )
                        .fold(
                                lx -> {
                                    if (Logger.isAllowed(LogLevel.DEBUG)) {
                                        Logger.warnD("Failed to decode a JWT: %s", lx);
                                    }
                                    return Optional.empty();
                                },
                                DecodedJWT::getExpiryTime
                        )
        );
    } // getExpiryTime

    /**
     * Checks if the JWT stored in this token value is expired. Tells nothing about the validity of this token value.
     * @param decodeCache Used to cache the decoded JWT data of this token value.
     * @return Returns whether the JWT stored in this token value is expired or {@code false} if the expiry time data could not be acquired.
     */
    boolean isExpired(final JWTCache decodeCache) {
        // An unknown expiry counts as not expired.
        return OptionalUtils.contains(getExpiryTime(decodeCache), ExpiryTime::isExpired);
    }

    /**
     * Unlike getExpiryTime, this calls the cache directly, so decodeCache must not be null.
     */
    Either<Error, DecodedJWT> decode(final JWTCache decodeCache) {
        return decodeCache.decode(token);
    }
} // TokenValue
