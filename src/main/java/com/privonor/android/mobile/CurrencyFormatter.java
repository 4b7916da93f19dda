package com.privonor.android.mobile;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Formats prices for a currency code, caching formatters per locale and per currency code.
 */
public final class CurrencyFormatter {

    /**
     * Currencies which have no fractional units.
     */
    public static final Set<String> ZERO_FRACTION_CURRENCIES = new HashSet<>(Arrays.asList(
            "BIF",
            "CLP",
            "DJF",
            "JPY",
            "KMF",
            "KRW",
            "MGA",
            "PYG",
            "RWF",
            "UGX",
            "VND",
            "VUV",
            "XAF",
            "XOF",
            "XPF"
    ));

    /**
     * Changes the passed instance in place and returns it. Only codes in the set get zero fraction
     * digits; any other code keeps the locale's defaults.
     */
    public static NumberFormat adjustFractionDigits(NumberFormat numberFormat, String currencyCode) {
        if (ZERO_FRACTION_CURRENCIES.contains(currencyCode)) {
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(0);
        }

        return numberFormat;
    }

    public final LocaleInfo localeInfo;
    public final NonEmptyString currencyCodeNE;
    public final NumberFormat numberFormat;

    /**
     * @return locale info
     */
    public LocaleInfo getLocaleInfo() {
        return localeInfo;
    }

    /**
     * @return currency code (USD, GBP, etc.)
     */
    public NonEmptyString getCurrencyCode() {
        return currencyCodeNE;
    }

    /**
     * @return number format instance
     */
    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    /**
     * Formats price according to the locale.
     * @param price price value before formatting
     * @return formatted price
     */
    public String format(final BigDecimal price) {
        try {
            // Any formatting failure is logged with the formatter's currency, or "n/a" if even
            // that lookup throws, and then the fallback below runs.
            // The formatter is shared through the cache, and NumberFormat is not thread-safe.
            synchronized (numberFormat) {
                return numberFormat.format(price);
            }
        } catch (final Exception ex) {
            Currency currency;
            try {
                currency = numberFormat.getCurrency();
            } catch (final Exception ignored) {
                currency = null;
            }

            Logger.error(String.format(Locale.getDefault(), "Failed to format a price (currency=%s)", null == currency ? "n/a" : currency));
        }

        // This fallback uses the default locale's currency instance, not this formatter's
        // currency.
        try {
            // one more attempt with the default currency format
            return NumberFormat.getCurrencyInstance().format(price);
        } catch (final Exception ignored) {
            // Likely nothing helps
        }

        // Reached only when both attempts throw, so callers get an empty string, never null.
        return "";
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "locale=%s currency_code=%s", localeInfo, currencyCodeNE);
    }

    /**
     * Formats price for the given currency code according to the best match for the local formatting.
     * @param price price value before formatting
     * @param currencyCode currency code (USD, EUR, GBP, etc.)
     * @return formatted price
     */
    public static Optional<String> format(final BigDecimal price, final String currencyCode) {
        return format(price, currencyCode, null);
    }

    /**
     * Tries to format price according to the given locale. If there is a formatter compatible with
     * the given currency code (e.g. EUR for "de_DE" locale), then it's used. Otherwise, the method
     * falls back to the best match for the currency code.
     * @param price price value before formatting
     * @param currencyCode currency code (USD, EUR, GBP, etc.)
     * @param locale default locale
     * @return formatted price
     */
    public static Optional<String> format(final BigDecimal price, final String currencyCode, final Locale locale) {
        final Cache cache = Cache.getInstance();
        // A cached formatter for the given locale is used only when that locale's own currency
        // equals the requested code. That way a price is never shown with another currency's
        // symbol. A null locale skips this step.
        final Optional<CurrencyFormatter> formatter = Optional.ofNullable(locale)
                .flatMap(l -> cache.get(l).filter(cf -> Cache.isMatchingCurrency(l, currencyCode)));

        formatter.ifPresent(cf -> Logger.debug(String.format(Locale.getDefault(), "Using reference currency formatter (%s)", cf)));

        // Falls back to any locale whose currency matches. The result is empty when no locale uses
        // the code or creating its formatter fails.
        return OptionalUtils.or(formatter, () -> cache.getNearestFormatterForCurrencyCode(currencyCode))
                .map(cf -> cf.format(price));
    }

    public CurrencyFormatter(final LocaleInfo localeInfo, final NonEmptyString currencyCodeNE, final NumberFormat numberFormat) {
        this.localeInfo = localeInfo;
        this.currencyCodeNE = currencyCodeNE;
        this.numberFormat = numberFormat;
    }

    private static final class Cache {

        public static final Cache instance = new Cache();

        public static Cache getInstance() {
            return instance;
        }

        public final ConcurrentMap<String, CurrencyFormatter> currencyCodeToFormatterMap = new ConcurrentHashMap<>(4);
        public final ConcurrentMap<Locale, CurrencyFormatter> localeToCurrencyFormatterMap = new ConcurrentHashMap<>(4);

        public Cache() {}

        public Optional<CurrencyFormatter> getNearestFormatterForCurrencyCode(final String currencyCode) {
            // The default locale is checked first, then available locales in platform order. A
            // null result stores no entry, so unknown codes are searched again on every call.
            return Optional.ofNullable(currencyCodeToFormatterMap.computeIfAbsent(currencyCode, cc ->
                    // First try default locale
                    OptionalUtils.or(Optional.of(Locale.getDefault()).filter(locale -> isMatchingCurrency(locale, cc)),
                            // Otherwise walk over all available locales and find the first matching one
                            () -> Arrays.stream(Locale.getAvailableLocales()).filter(locale -> isMatchingCurrency(locale, cc)).findFirst()
                    ).flatMap(this::get).orElse(null)));
        }

        public Optional<CurrencyFormatter> get(final Locale locale) {
            try {
                // A failed creation is logged and yields null, so nothing is cached and the locale
                // is retried next time. Any exception here also gives an empty result.
                return Optional.ofNullable(localeToCurrencyFormatterMap.computeIfAbsent(locale, l -> CurrencyFormatter
                        .create(new LocaleInfo(l))
                        .fold(e -> {
                            Logger.errorD(e.toString());
                            return null;
                        }, r -> r)));
            } catch (final Exception ignored) {
                return Optional.empty();
            }
        }

        /**
         * Locales without a currency, or where the lookup throws, count as not matching. A null
         * code never matches.
         */
        public static boolean isMatchingCurrency(final Locale locale, final String currencyCode) {
            try {
                return Optional.ofNullable(Currency.getInstance(locale))
                        .filter(c -> TextUtils.equals(c.getCurrencyCode(), currencyCode))
                        .isPresent();
            } catch (final Exception ignored) {
                return false;
            }
        }
    }

    /**
     * Returns Left when the locale has no currency or construction throws. Fraction digits are
     * adjusted by currency code.
     */
    public static Either<Error, CurrencyFormatter> create(final LocaleInfo localeInfo) {
        try {
            return Either
                    .ofOptional(
                            localeInfo.getCurrencyCode(),
                            () -> Error.of("Locale doesn't have a valid currency associated with it (locale=%s)", localeInfo)
                    )
                    .mapRight(currencyCode -> new CurrencyFormatter(
                            localeInfo,
                            currencyCode,
                            adjustFractionDigits(NumberFormat.getCurrencyInstance(localeInfo.getLocale()), currencyCode.toString())
                    ));
        } catch (final Exception ex) {
            return Either.left(Error.of(ex, "Failed to create a currency formatter (locale=%s)", localeInfo));
        }
    }
}
