/*
 * Google Play variant of the purchase token, holding the SKU plus a "payload" string. parse
 * requires a non-empty token whose tag equals this class's VENDOR_UUID, treats a missing tag as an
 * error, and also requires a non-empty payload. deflate always returns a not-implemented Error, so
 * this class reads these tokens but never produces them.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Optional;
import java.util.UUID;

public final class DecodedPurchaseTokenGooglePlay extends DecodedPurchaseToken {
	@NonNull
	public final String payload;

	@NonNull
	@Override
	public Optional<DecodedPurchaseTokenPrivonor> asPrivonor() {
		return Optional.empty();
	}

	@NonNull
	@Override
	public Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay() {
		return Optional.of(this);
	}

	@NonNull
	@Override
	public Either<Error, String> deflate() {
		return Either.left(Error.forNotImplemented());
	}

	public DecodedPurchaseTokenGooglePlay(@NonNull NonEmptyString skuNe, @NonNull NonEmptyString payload) {
		super(skuNe);
		// Taken from a NonEmptyString, so payload is never empty.
		this.payload = payload.getString();
	}

	@NonNull
	public static Either<Error, DecodedPurchaseTokenGooglePlay> parse(@Nullable String rawToken) {
		// parseJson reports an empty or null input as a right empty Optional; here that case
		// becomes an error.
		return parseJson(rawToken, VENDOR_UUID, true)
			.flatMapRight(jsonOptional ->
				OptionalUtils.fold(
					jsonOptional,
					json ->
						OptionalUtils.fold(
							NonEmptyString.of(json.getJson().optString(JSON_KEY, "")),
							payloadNe -> Either.right(new DecodedPurchaseTokenGooglePlay(json.getSkuNe(), payloadNe)),
							() -> Either.left(Error.of("Purchase token is missing the payload value"))
						),
					() -> Either.left(Error.of("Purchase token cannot be empty"))
				)
			);
	}

	public final static UUID VENDOR_UUID = UUID.fromString("15262551-5355-4b41-b3b5-8ffeb8ccc254");

	private final static String JSON_KEY = "payload";
}
