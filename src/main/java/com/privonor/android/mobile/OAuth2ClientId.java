package com.privonor.android.mobile;

/**
 * OAuth 2.0 client ID.
 */
public final class OAuth2ClientId {
    /**
     * The actual value.
     */
    public final int value;

    /**
     * An integer representation of OAuth 2.0 client ID.
     *
     * @return Integer value.
     */
    public int toInteger() {
        return this.value;
    }

    /**
     * Validates an integer as an OAuth 2.0 client ID.
     *
     * @param oAuth2ClientId OAuth 2.0 client ID integer representation.
     *
     * @return Parsed OAuth 2.0 client ID.
     */
    public static Either<Error, OAuth2ClientId> parse(final int oAuth2ClientId) {
        // Only values strictly above zero are accepted. 0 and negative values give the error.
        return Either.ofBoolean(
            oAuth2ClientId > 0,
            // Error.
            () -> Error.of("Failed to parse OAuth2 client ID."),
            // Success.
            () -> new OAuth2ClientId(oAuth2ClientId)
        );
    }

    /**
     * Constructor. Prefer {@link #parse} method, which validates the value.
     *
     * @param value OAuth 2.0 client ID.
     */
    public OAuth2ClientId(final int value) {
        // The value is stored without a sign check, so 0 or -5 is kept as given.
        this.value = value;
    }
}
