/*
 * Decodes the payload segment of a JWT into a JSON object and reads an optional expiry time and an
 * optional social-login block from it. parse checks that the raw string is non-empty, splits it on
 * dots, Base64url-decodes the second segment and hands the JSON to fromJson, turning each failure
 * into a left Error rather than throwing. fromJson and parseExpiryTime can also be called directly
 * on a JSON object that has already been parsed.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.json.JSONObject;

public final class DecodedJWT {
	@NonNull
	public final JSONObject json;

	@Nullable
	public final ExpiryTime expiryTime;

	@Nullable
	public final Social social;

	@NonNull
	public JSONObject getJson() {
		return json;
	}

	@SuppressWarnings("unused")
	@NonNull
	public Optional<ExpiryTime> getExpiryTime() {
		return Optional.ofNullable(expiryTime);
	}

	@NonNull
	public Optional<Social> getSocial() {
		return Optional.ofNullable(social);
	}

	@NonNull
	public static Either<Error, DecodedJWT> parse(@NonNull String rawToken) {
		Logger.debug("[DecodedJWT] Decoding token");

		return NonEmptyString.of(rawToken, () -> Error.of("Invalid raw token string."))
			.flatMapRight(rawToken_ -> {
				// split takes a regex, so the dot must be escaped or it would match every
				// character; "a.b.c" gives three chunks, while "a." gives only ["a"] because
				// trailing empty strings are dropped.
				final String[] chunks = rawToken_.toString().split("\\.");

				// Only index 1, the payload, is read, so two chunks are enough; a string with no
				// dot gives one chunk and is rejected here.
				if (chunks.length < 2)
					return Either.left(Error.of("Invalid JWT format."));

				return Either.right(chunks);
			})
			.flatMapRight(chunks -> {
				try {
					// URL_SAFE is needed because JWT segments use '-' and '_' instead of '+' and
					// '/'.
					final byte[] bytes = Base64.decode(chunks[1], Base64.URL_SAFE | Base64.NO_WRAP);
					final JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));

					// Only the claim names are logged, the payload may carry social tokens
					if (Logger.isAllowed(LogLevel.DEBUG))
						Logger.debug("[DecodedJWT] Decoded JSON keys: %s", String.valueOf(json.names()));

					return Either.right(fromJson(json));
				} catch (Exception e) {
					return Either.left(Error.of(e, "Failed to decode JWT payload."));
				}
			});
	}

	public DecodedJWT(@NonNull JSONObject json, @Nullable ExpiryTime expiryTime, @Nullable Social social) {
		this.json = json;
		this.expiryTime = expiryTime;
		this.social = social;
	}

	@NonNull
	public static DecodedJWT fromJson(@NonNull JSONObject json) {
		// A social block exists only when "type" equals "social", ignoring case, and "provider"
		// parses to BABKA or PRIVONOR. Any other provider gives no block, not an error.
		final Optional<Social> social = NonEmptyString.of(json.optString("type"))
			.filter(type -> type.toString().equalsIgnoreCase("social"))
			.flatMap(__ -> NonEmptyString.of(json.optString("provider"))
				.flatMap(providerNe -> LoginUtils.SocialProvider.parse(providerNe.toString()).asRight()
					.filter(provider ->
						provider == LoginUtils.SocialProvider.BABKA
							|| provider == LoginUtils.SocialProvider.PRIVONOR
					)
				)
				.map(provider -> {
					// If TokenValue.of gives no right value, the token is left null, but the
					// Social block is still built with the provider.
					final Optional<AuthToken> access = TokenValue.of(
						json.optString("social_access_token")
					)
						.asRight()
						.map(AuthToken::of);

					final Optional<AuthRefreshToken> refresh = TokenValue.of(
						json.optString("social_refresh_token")
					)
						.asRight()
						.map(AuthRefreshToken::of);

					return new Social(provider, access.orElse(null), refresh.orElse(null));
				})
			);

		return new DecodedJWT(json, parseExpiryTime(json).orElse(null), social.orElse(null));
	}

	@NonNull
	public static Optional<ExpiryTime> parseExpiryTime(@Nullable JSONObject json) {
		// optLong returns -1 when "exp" is missing or not numeric, and the filter drops it; 0 is
		// kept, so "exp": 0 still gives an expiry at epoch second 0, while a negative value gives
		// none.
		return Optional.ofNullable(json)
			.map(json_ -> json_.optLong("exp", -1))
			.filter(expiry -> expiry > -1)
			.map(ExpiryTime::ofEpochSecs);
	}

	/**
	 * Social carries the provider, which fromJson limits to BABKA or PRIVONOR, plus tokens that
	 * may each be null.
	 */
	public final static class Social {
		@NonNull
		public final LoginUtils.SocialProvider provider;

		@Nullable
		public final AuthToken token;

		@Nullable
		public final AuthRefreshToken refreshToken;

		@NonNull
		public LoginUtils.SocialProvider getProvider() {
			return provider;
		}

		@NonNull
		public Optional<AuthToken> getToken() {
			return Optional.ofNullable(token);
		}

		@NonNull
		public Optional<AuthRefreshToken> getRefreshToken() {
			return Optional.ofNullable(refreshToken);
		}

		public Social(
			@NonNull LoginUtils.SocialProvider provider,
			@Nullable AuthToken token,
			@Nullable AuthRefreshToken refreshToken
		) {
			this.provider = provider;
			this.token = token;
			this.refreshToken = refreshToken;
		}
	}
}
