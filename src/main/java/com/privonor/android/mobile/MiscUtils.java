/*
 * Unrelated static helpers. They build a wrong-connection-state message, map Privonor item types
 * to a product type, draw bounded random numbers, and leniently parse longs and invoice ids into
 * Optionals.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import com.privonor.android.inventory.entity.response.InventoryResponse;
import com.privonor.android.payments.XPayments;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

public final class MiscUtils {

    @NotNull
    public static String buildWrongConnectionStateErrorMessage(
            @SuppressWarnings("SameParameterValue") @Nullable String prefix,
            @NotNull String requiredConnectionStateDescription,
            @NotNull IBillingConnectionState state
    ) {
        // True when the stripped prefix ends in a character that is not a space, letter or digit.
        // Example: "Billing:" gives "Billing:Wrong connection state (...)". "Billing" or a null
        // prefix give " wrong", so "Billing wrong connection state (...)", or a leading space when
        // the prefix is null.
        boolean needsSpaceBeforeWrong = NonEmptyString.of(prefix)
                .flatMap(str -> NonEmptyString.of(str.getString().strip())
                        .filter(s -> {
                            String origStr = s.getString();
                            char ch = origStr.charAt(origStr.length() - 1);
                            return !Character.isSpaceChar(ch) && !Character.isAlphabetic(ch) && !Character.isDigit(ch);
                        })
                )
                .isPresent();

        return String.format(
                "%s%srong connection state (expected=%s current=%s)",
                prefix == null ? "" : prefix,
                needsSpaceBeforeWrong ? "W" : " w",
                requiredConnectionStateDescription,
                state
        );
    }

    @NotNull
    public static Optional<String> convPrivonorItemTypeToProductType(@NotNull String privonorItemType) {
        // Only the two virtual item types, matched ignoring case, map to "inapp"; any other text
        // gives an empty Optional.
        return OptionalUtils.of(
                privonorItemType.equalsIgnoreCase("virtual_good")
                || privonorItemType.equalsIgnoreCase("virtual_currency"),
                () -> "inapp"
        );
    }

    @NotNull
    public static Optional<String> convPrivonorItemTypeToProductType(@Nullable InventoryResponse.Item.Type privonorItemType) {
        // Passes the enum constant's name to the String overload; a null type gives an empty
        // Optional.
        return Optional.ofNullable(privonorItemType)
                .flatMap(type -> convPrivonorItemTypeToProductType(type.name()));
    }

    @SuppressWarnings("SameParameterValue")
    public static float randomInclusive(float max) {
        // nextDouble(max) returns values in [0, max) and throws when max is not positive. A draw
        // within one float ulp of max is snapped to max, so max itself can be returned. For
        // example, with max 1, ulp is about 1.19e-7, so a draw of 0.99999995 becomes 1.
        double rand = ThreadLocalRandom.current().nextDouble(max);
        if (Math.abs(rand - max) <= Math.ulp(max)) {
            rand = max;
        }
        return (float) rand;
    }

    public static int randomInclusive(int max) {
        // Adding 1L widens to long, so max = Integer.MAX_VALUE does not overflow; the result lies
        // in [0, max], and a negative max makes nextLong throw.
        return (int) ThreadLocalRandom.current().nextLong(max + 1L);
    }

    @NotNull
    public static Optional<Long> parseLong(@Nullable String longStr) {
        // Null or empty input gives an empty Optional. Any text that Long.parseLong rejects, such
        // as "12a" or a value beyond the long range, is caught and also gives an empty Optional.
        if (TextUtils.isEmpty(longStr)) {
            return Optional.empty();
        } else {
            try {
                return Optional.of(Long.parseLong(longStr));
            } catch (Exception e) {
                return Optional.empty();
            }
        }
    }

    @NotNull
    public static Optional<Long> extractInvoiceIdFromResult(@NotNull XPayments.Result res) {
        // A missing or non-numeric invoice id yields an empty Optional instead of an exception.
        return NonEmptyString.of(res.getInvoiceId())
                .flatMap(invoiceId -> MiscUtils.parseLong(invoiceId.getString()));
    }
}
