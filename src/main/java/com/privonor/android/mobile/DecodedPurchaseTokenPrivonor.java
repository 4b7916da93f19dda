/*
 * Privonor variant of the purchase token: an SKU with an optional invoice id, an optional original
 * order id and a quantity of at least 1. deflate builds the JSON through createJson, adds only the
 * values that are present, and Base64-encodes it. parse reads those keys back through parseJson
 * with the tag optional, so the two round-trip. Absent ids are stored as null and exposed through
 * Optional getters.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

public final class DecodedPurchaseTokenPrivonor extends DecodedPurchaseToken {
	@Nullable
	public final Long invoiceId;

	@Nullable
	public final Long originalOrderId;

	@SuppressWarnings("unused")
	@NonNull
	public Optional<Long> getInvoiceId() {
		return Optional.ofNullable(invoiceId);
	}

	@SuppressWarnings("unused")
	@NonNull
	public Optional<Long> getOriginalOrderId() {
		return Optional.ofNullable(originalOrderId);
	}

	@SuppressWarnings("unused")
	public int getQuantity() {
		return quantity;
	}

	@NonNull
	@Override
	public Optional<DecodedPurchaseTokenPrivonor> asPrivonor() {
		return Optional.of(this);
	}

	@NonNull
	@Override
	public Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay() {
		return Optional.empty();
	}

	@NonNull
	@Override
	public Either<Error, String> deflate() {
		return createJson(VENDOR_UUID, getSkuNe())
			.flatMapRight(json -> {
				try {
					final Optional<Long> invoiceId = getInvoiceId();
					if (invoiceId.isPresent())
						json.put(JSON_KEY_INVOICE_ID, invoiceId.get());

					final Optional<Long> orderId = getOriginalOrderId();
					if (orderId.isPresent())
						json.put(JSON_KEY_ORIGINAL_ORDER_ID, orderId.get());

					// Quantity 1 is left out because parse defaults a missing "qty" to 1; quantity
					// 3 writes "qty":3, and quantity 1 writes nothing.
					if (this.quantity > 1)
						json.put(JSON_KEY_QUANTITY, this.quantity);

					// The output has no line breaks and no trailing '=' padding.
					return Either.right(
						Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.NO_PADDING)
					);
				} catch (Exception e) {
					// Only the SKU and the ids go to the log; the exception itself is returned in
					// the Error.
					Logger.errorD(
						"Failed to deflate purchase token (sku=%s invoiceId=%s originalOrderId=%s)",
						getSkuNe(),
						getInvoiceId().map(String::valueOf).orElse("n/a"),
						getOriginalOrderId().map(String::valueOf).orElse("n/a")
					);
					return Either.left(Error.of(e, "Failed to deflate a purchase token"));
				}
			});
	}

	@NonNull
	@Override
	public String toString() {
		return "sku=" + getSkuNe()
			+ ", invoiceId=" + getInvoiceId().map(String::valueOf).orElse("n/a")
			+ ", originalOrderId=" + getOriginalOrderId().map(String::valueOf).orElse("n/a")
			+ ", quantity=" + quantity;
	}

	public final int quantity;

	public DecodedPurchaseTokenPrivonor(@NonNull NonEmptyString skuNe, @Nullable Long invoiceId, @Nullable Long originalOrderId, int quantity) {
		super(skuNe);
		this.invoiceId = invoiceId;
		this.originalOrderId = originalOrderId;
		// Zero or negative quantities are clamped, so -2 becomes 1, and "qty":0 read by parse also
		// becomes 1.
		this.quantity = Math.max(1, quantity);
	}

	@NonNull
	public static Either<Error, Optional<DecodedPurchaseTokenPrivonor>> parse(@Nullable String rawToken) {
		// The tag is optional here: an untagged token is accepted, but one carrying another
		// vendor's tag fails. An empty input stays right(empty).
		return parseJson(rawToken, VENDOR_UUID, false)
			.mapRight(jsonOptional ->
				jsonOptional.map(json -> {
					// optLong returns -1 for a missing or non-numeric value, and any negative id
					// becomes null, so an id of 0 survives while -5 is dropped.
					final long invoiceId = json.getJson().optLong(JSON_KEY_INVOICE_ID, -1);
					final long originalOrderId = json.getJson().optLong(JSON_KEY_ORIGINAL_ORDER_ID, -1);
					final int quantity = json.getJson().optInt(JSON_KEY_QUANTITY, 1);
					return new DecodedPurchaseTokenPrivonor(json.getSkuNe(), invoiceId >= 0 ? invoiceId : null, originalOrderId >= 0 ? originalOrderId : null, quantity);
				})
			);
	}

	public final static UUID VENDOR_UUID = UUID.fromString("ed01a8e0-7bb4-4bec-95c8-a6f2e1bfb961");

	public final static String JSON_KEY_INVOICE_ID = "iid";
	public final static String JSON_KEY_ORIGINAL_ORDER_ID = "uid";
	public final static String JSON_KEY_QUANTITY = "qty";
}
