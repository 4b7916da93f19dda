/*
 * Holds a discount percentage and its preformatted price text read from a JSON object. parse
 * requires "percentageDiscount" to be zero or more and "formattedPrice" to be non-empty, checking
 * the percentage first, and turns each failure message into a left Error.
 */
package com.privonor.android.mobile;

import java.util.Optional;

import org.json.JSONObject;

public class DiscountDisplayInfo {

	public final int percentageDiscount;
	public final NonEmptyString formattedPriceNE;

	public int getPercentageDiscount() {
		return percentageDiscount;
	}

	public String getFormattedPrice() {
		return formattedPriceNE.toString();
	}

	public static Either<Error, DiscountDisplayInfo> parse(JSONObject json) {
		try {
			// optInt gives -1 when the key is missing or not a number, so that case fails along
			// with any negative value, while 0 is accepted.
			return Either.ofOptional(Optional.of(json.optInt("percentageDiscount", -1)).filter(percentage -> percentage >= 0), () -> "Failed to parse discount percentage")
					.flatMapRight(percentage -> Either.ofOptional(NonEmptyString.of(json.optString("formattedPrice")), () -> "Failed to parse discounted formatted price")
							.mapRight(formattedPrice -> new DiscountDisplayInfo(percentage, formattedPrice))
					).mapLeft(message -> Error.of(message));
		} catch (Exception e) {
			// A null json throws on the first optInt call and is reported here.
			return Either.left(Error.of(e, "Failed to parse discounted display info"));
		}
	}

	public DiscountDisplayInfo(int percentageDiscount, NonEmptyString formattedPriceNE) {
		this.percentageDiscount = percentageDiscount;
		this.formattedPriceNE = formattedPriceNE;
	}

}
