/*
 * Wraps a java.util.Locale and resolves instances from a Locale, from language and country codes,
 * or from a code such as "en_US". All string forms end in a lookup that scans the platform's
 * available locales for an exact toString match and memoizes each hit per code in a shared
 * concurrent map. Failures come back as Error values.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@SuppressWarnings({"UnusedDeclaration", "unused"})
public final class LocaleInfo
{
 public final Locale locale;
 public Locale getLocale()
 {
  return this.locale;
 }

 /**
  *  --**--
  * Returns Optional.empty if the respective Locale instance does not have
  * country code.
  *  --**--
  */
 /* package */ Optional<NonEmptyString> getCurrencyCode()
 {
  try
  {
   // Currency.getInstance throws for a locale without a supported country, so any such failure
   // becomes empty.
   return Optional.ofNullable(Currency.getInstance(this.locale)).flatMap((currency) -> NonEmptyString.of(currency.getCurrencyCode()));
  }
  catch (Exception ignored)
  {
  }
  return Optional.empty();
 }

 public static LocaleInfo getDefault()
 {
  return new LocaleInfo(Locale.getDefault());
 }

 @Override
 public String toString()
 {
  return this.locale.toString();
 }

 public static Either<Error,LocaleInfo> parse(final Locale locale)
 {
  // A locale with no country, such as plain "en", fails because both codes must be non-empty.
  return parse(locale.getLanguage(),locale.getCountry());
 }

 public static Either<Error,LocaleInfo> parse(final String languageCode, final String countryCode)
 {
  return
   Either.ofOptional(
    NonEmptyString
     .of(languageCode)
     .flatMap((lc) -> NonEmptyString.of(countryCode).map((cc) -> Pair.create(lc,cc))),
    () -> Error.of("Locale country or language code is empty!")
   )
   .flatMapRight((p) -> parse(p.first,p.second))
  ;
 }

 public static Either<Error,LocaleInfo> parse(
  final NonEmptyString languageCode,
  final NonEmptyString countryCode
 )
 {
  // Joins as language_country, e.g. "en" and "US" become "en_US", the form Locale.toString
  // produces.
  return parse(languageCode.join(countryCode,"_"));
 }

 public static Either<Error,LocaleInfo> parse(final String isoCode)
 {
  return
   OptionalUtils.fold(
    NonEmptyString.of(isoCode),
    LocaleInfo::parse,
    () -> Either.left(Error.of("Locale ISO code string cannot be empty!"))
   )
  ;
 }

 public static Either<Error,LocaleInfo> parse(
  final NonEmptyString isoCode
 )
 {
  return
   Either.ofOptional(
    Cache.getInstance().getLocaleByISOCode(isoCode),
    () -> Error.of("Failed to locate a descriptor for locale (code=%s)",isoCode.getString())
   )
  ;
 }

 public LocaleInfo(Locale locale)
 {
  this.locale = locale;
 }

 private static final class Cache
 {
  public static final Cache instance = new Cache();
  public final ConcurrentMap<String,LocaleInfo> codeToLocaleDescMap;
  public Cache()
  {
   this.codeToLocaleDescMap = new ConcurrentHashMap<>(4);
  }

  public Optional<LocaleInfo> getLocaleByISOCode(final NonEmptyString isoCode)
  {
   return
    Optional
     .ofNullable(
      codeToLocaleDescMap.computeIfAbsent(
       isoCode.getString(),
       (code) -> Arrays.stream(Locale.getAvailableLocales()).filter((e) -> TextUtils.equals(e.toString(),code)).findFirst().map(LocaleInfo::new).orElse(null)
      )
     )
   ;
  }

  public static Cache getInstance()
  {
   return instance;
  }
 }
}
