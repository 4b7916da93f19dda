/*
 * Validates a country code and an optional administrative area and builds an address from them.
 * create first parses the code string into a Locale.IsoCountryCode, then checks whether that code
 * is listed in CODES_WITH_ADMINISTRATIVE_AREAS, which makes the area mandatory. Either failure
 * ends the chain as a left with an Error naming the bad input.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

@MainThread
public final class ExternalTransactionAddress {

    /**
     * A code listed here makes create demand a non-empty administrative area.
     */
    public static final List<Locale.IsoCountryCode> CODES_WITH_ADMINISTRATIVE_AREAS = List.of(
            Locale.IsoCountryCode.valueOf("IN")
    );

    public final Locale.IsoCountryCode code;
    /**
     * Null when no area was given; getAdministrativeArea wraps it in an Optional.
     */
    public final String administrativeArea;

    public ExternalTransactionAddress(
            @NonNull Locale.IsoCountryCode code,
            @Nullable String administrativeArea)
    {
        this.code = code;
        this.administrativeArea = administrativeArea;
    }

    public Locale.IsoCountryCode getCode() {
        return code;
    }

    public @NonNull Optional<String> getAdministrativeArea() {
        return Optional.ofNullable(administrativeArea);
    }

    /**
     * Area rule: for a code that requires one, a null or empty area gives a left; otherwise the
     * area is kept as given, so an empty string for an unlisted code is stored as an empty string,
     * not null.
     */
    public static @NonNull Either<Error, ExternalTransactionAddress> create(
            @Nullable String countryCode,
            @Nullable String administrativeArea)
    {
        // Null and empty codes are dropped before parsing, so they give the same error as an
        // unknown code.
        return Either
                .ofOptional(
                        Optional
                                .ofNullable(countryCode)
                                .filter(code -> !TextUtils.isEmpty(code))
                                .flatMap(
                                        code -> {
                                            try {
                                                // Enum valueOf matches the string exactly and
                                                // case-sensitively against constant names and throws
                                                // IllegalArgumentException on no match, which
                                                // becomes an empty Optional here.
                                                return Optional.of(Locale.IsoCountryCode.valueOf(code));
                                            }
                                            catch (IllegalArgumentException e) {
                                                return Optional.empty();
                                            }
                                        }),
                        () -> Error.of(
                                "Invalid external transaction address code (%s)",
                                countryCode))
                .flatMapRight(
                        code -> Either
                                .ofBoolean(
                                        !requiresAdministrativeArea(code)
                                                || !TextUtils.isEmpty(administrativeArea),
                                        () -> Error.of(
                                                "External transaction administrative area is required (country=%s)",
                                                code),
                                        () -> Optional.ofNullable(administrativeArea))
                                .mapRight(
                                        area -> new ExternalTransactionAddress(code, area.orElse(null))));
    }

    /**
     * Uses ==, which holds for enum constants because each exists only once.
     */
    public static boolean requiresAdministrativeArea(@NonNull Locale.IsoCountryCode code) {
        return CODES_WITH_ADMINISTRATIVE_AREAS
                .stream()
                .anyMatch(value -> value == code);
    }
}
