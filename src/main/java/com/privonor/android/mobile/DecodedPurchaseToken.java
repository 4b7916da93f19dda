/*
 * Base type for vendor-specific purchase tokens, which are carried as Base64 text wrapping a JSON
 * object with a vendor UUID under "tag" and an "sku". createJson builds that base object for
 * subclasses to extend before encoding. parseJson reverses it: it checks the tag against the
 * caller's vendor UUID, requires an SKU, and returns the decoded JSON so subclasses can read their
 * own keys. asPrivonor and asGooglePlay let callers branch on the concrete subtype without casts.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONObject;

public abstract class DecodedPurchaseToken {
	@NonNull
	public final NonEmptyString skuNe;

	@NonNull
	public NonEmptyString getSkuNe() {
		return skuNe;
	}

	@NonNull
	public static DecodedPurchaseTokenPrivonor forPrivonor(@NonNull NonEmptyString skuNe, @Nullable Long invoiceId, @Nullable Long originalOrderId, int quantity) {
		return new DecodedPurchaseTokenPrivonor(skuNe, invoiceId, originalOrderId, quantity);
	}

	@NonNull
	public static DecodedPurchaseTokenGooglePlay forGooglePlay(@NonNull NonEmptyString skuNe, @NonNull NonEmptyString payload) {
		return new DecodedPurchaseTokenGooglePlay(skuNe, payload);
	}

	@NonNull
	public abstract Optional<DecodedPurchaseTokenPrivonor> asPrivonor();

	@NonNull
	public abstract Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay();

	@NonNull
	public abstract Either<Error, String> deflate();

	public DecodedPurchaseToken(@NonNull NonEmptyString skuNe) {
		this.skuNe = skuNe;
	}

	@NonNull
	public static Either<Error, JSONObject> createJson(@NonNull UUID tag, @NonNull NonEmptyString sku) {
		try {
			final JSONObject json = new JSONObject()
				.put(JSON_KEY_VENDOR_UUID, tag.toString())
				.put(JSON_KEY_SKU, sku.getString());
			return Either.right(json);
		} catch (Exception e) {
			return Either.left(Error.of(e, "Failed to create a purchase token JSON"));
		}
	}

	@NonNull
	public static Either<Error, Optional<ParsedJson>> parseJson(@Nullable String rawToken, @NonNull UUID expectedTag, boolean isTagRequired) {
		// A null or empty rawToken gives right(empty), not an error, so each caller decides
		// whether an absent token is allowed.
		return OptionalUtils.fold(
			NonEmptyString.of(rawToken),
			rawTokenNe -> {
				try {
					final String jsonString = new String(Base64.decode(rawTokenNe.getString(), Base64.DEFAULT), StandardCharsets.UTF_8);
					// The tag is checked before the SKU, so a token with a wrong tag and no SKU
					// reports the tag error.
					final JSONObject json = new JSONObject(jsonString);

					// A present tag must match the expected vendor; a missing one fails only when required
					return OptionalUtils.fold(
						OptionalUtils.fold(
							NonEmptyString.of(json.optString(JSON_KEY_VENDOR_UUID, ""))
								.map(tagNe -> UUID.fromString(tagNe.getString())),
							tagUuid -> tagUuid.equals(expectedTag)
								? Optional.empty()
								: Optional.of(Error.of("Purchase token has a wrong tag")),
							() -> isTagRequired
								? Optional.of(Error.of("Purchase token tag is missing"))
								: Optional.empty()
						),
						Either::left,
						() -> OptionalUtils.fold(
							NonEmptyString.of(json.optString(JSON_KEY_SKU, "")),
							skuNe -> Either.right(Optional.of(new ParsedJson(skuNe, json))),
							() -> Either.left(Error.of("Purchase token doesn't have an SKU value"))
						)
					);
				} catch (Exception e) {
					// Malformed Base64, invalid JSON and a tag that is not a UUID (UUID.fromString
					// throws) all land here.
					return Either.left(Error.of(e, "Failed to parse decoded purchase token JSON"));
				}
			},
			() -> Either.right(Optional.empty())
		);
	}

	/**
	 * Subclasses put their own keys into the object from createJson after these, so a subclass key
	 * with the same name would overwrite the tag or SKU.
	 */
	public final static String JSON_KEY_VENDOR_UUID = "tag";
	public final static String JSON_KEY_SKU = "sku";

	/**
	 * Carries the checked SKU together with the whole JSON, so subclasses read extra keys without
	 * decoding again.
	 */
	protected final static class ParsedJson {
		@NonNull
		public final NonEmptyString skuNe;

		@NonNull
		public final JSONObject json;

		public ParsedJson(@NonNull NonEmptyString skuNe, @NonNull JSONObject json) {
			this.skuNe = skuNe;
			this.json = json;
		}

		@NonNull
		NonEmptyString getSkuNe() {
			return skuNe;
		}

		@NonNull
		public JSONObject getJson() {
			return json;
		}
	}
}
