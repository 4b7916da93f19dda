/*
 * Bridges the XLogin SDK and local storage. It reads the SDK's current access and refresh tokens
 * as typed values, writes or clears them in a private SharedPreferences file, and builds the SDK's
 * OAuth login config. Raw token strings pass through parseRawToken, which wraps TokenValue.of and
 * can attach an expiry supplied from elsewhere. A token that fails to parse surfaces as an empty
 * Optional.
 */
package com.privonor.android.mobile;

import android.content.Context;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;

import java.util.Optional;
import java.util.function.Supplier;

public final class AuthUtilsPrivonor {
    public static final String PREFS_NAME = "PRIVONOR_LOGIN";

    public static final String KEY_ACCESS_TOKEN = "oauthAccessToken";
    public static final String KEY_REFRESH_TOKEN = "oauthRefreshToken";
    public static final String KEY_EXPIRE = "oauthExpire";

    /** Retrieves the current auth token from the Login SDK. */
    public static Optional<AuthToken> getCurrentToken() {
        // The SDK reports the expiry in epoch seconds, and it is attached through
        // withCustomExpiryTime. With no SDK expiry, the parsed token is kept as is.
        return parseRawToken(XLogin.getToken(),
            () -> Optional.ofNullable(XLogin.getTokenExpireTime())
                    .map(ExpiryTime::ofEpochSecs))
            .asRight()
            .map(AuthToken::of);
    }

    /** Retrieves the current refresh token from the Login SDK. */
    public static Optional<AuthRefreshToken> getCurrentRefreshToken() {
        // No expiry supplier is given, so the refresh token keeps whatever TokenValue parsed.
        return parseRawToken(XLogin.getRefreshToken(), null)
                .asRight()
                .map(AuthRefreshToken::of);
    }

    /** Updates authentication state in local storage. */
    public static void writeToPrefs(Context context,
            AuthToken authToken, AuthRefreshToken refreshTokenOrNull, JWTCache jwtCache) {
        // Passing null to putString removes the refresh token key. A token whose expiry cannot be
        // read is stored with expiry -1. apply writes in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ACCESS_TOKEN, authToken.getValue().toString())
            .putString(KEY_REFRESH_TOKEN, refreshTokenOrNull != null ? refreshTokenOrNull.getValue().toString() : null)
            .putLong(KEY_EXPIRE, authToken.getValue().getExpiryTime(jwtCache).map(ExpiryTime::toEpochSecs).orElse(-1L))
            .apply();
    }

    /** Clears/resets any pre-existing authentication data in local storage. */
    public static void clearPrefs(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN)
            .remove(KEY_EXPIRE).apply();
    }

    /**
     * The login UUID's string form becomes the project id, and the client id is passed as an
     * integer.
     */
    public static LoginConfig buildLoginConfig(LoginUuid loginUuid, OAuth2ClientId oAuth2ClientId) {
        return new LoginConfig.OauthBuilder()
                .setProjectId(loginUuid.toString())
                .setOauthClientId(oAuth2ClientId.toInteger())
                .build();
    }

    public static LoginConfig buildLoginConfig(Config.Integration.Privonor.Authentication.ForOAuth2 clientOAuth2Config) {
        return buildLoginConfig(clientOAuth2Config.getLoginUuid(), clientOAuth2Config.getOAuth2ClientId());
    }

    /**
     * A null supplier, or one returning empty, leaves the parsed token unchanged. A parse error
     * from TokenValue.of stays on the Left untouched.
     */
    public static Either<Error, TokenValue> parseRawToken(String rawTokenNullable,
            Supplier<Optional<ExpiryTime>> customExpiryTimeEpochSecsSupplierOrNull) {
        return TokenValue.of(rawTokenNullable).mapRight(instance -> {
            return OptionalUtils.fold(
                    Optional.ofNullable(customExpiryTimeEpochSecsSupplierOrNull)
                            .flatMap((Supplier<Optional<ExpiryTime>> supplier) -> supplier.get()),
                instance::withCustomExpiryTime, () -> instance);
        });
    }
}
