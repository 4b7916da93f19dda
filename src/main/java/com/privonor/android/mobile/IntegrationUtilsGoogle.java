/*
 * Checks whether the Play Store app is installed and enabled, whether this app was installed by
 * it, and asks the Play billing library, reached only through reflection, for the store's country
 * code. The country query funnels every outcome into one future that pairs an optional connected
 * client with the result. Once that future completes, the client is disconnected if there is one,
 * and the callback runs on the main thread. Each failure along the way becomes an Error on the
 * left side rather than an exception.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class IntegrationUtilsGoogle
{
 public static final class GooglePlayBillingDetails
 {
  /**
   * Package name of the Play Store app; used both for the installed check and for the installer
   * comparison.
   */
  public static final String STORE_PACKAGE_NAME = "com.android.vending";
  public static final class PurchasesUpdatedListener
  {
   /**
    * Shared listener that does nothing with purchase updates; getInstance always returns this same
    * object.
    */
   public static final com.android.billingclient.api.PurchasesUpdatedListener INSTANCE = (billingResult,purchases) -> {};
   public static com.android.billingclient.api.PurchasesUpdatedListener getInstance() { return INSTANCE; }
  }
 }

 public static boolean isGooglePlayStoreInstalled(
  final Context context
 )
 {
  try
  {
   // getApplicationInfo throws when the package is absent, and that case falls through to false;
   // `enabled` is false when the store is present but disabled.
   return context.getPackageManager().getApplicationInfo(GooglePlayBillingDetails.STORE_PACKAGE_NAME,PackageManager.GET_META_DATA).enabled;
  }
  catch (final Exception ignored) {}
  return false;
 }

 public static void queryGooglePlayCountryCodeAsync(
  final Context context,
  final IntegrationUtils.IQueryGooglePlayCountryCodeCallback callback
 )
 {
  // first holds the connected client so it can be disconnected afterwards; second is what the
  // callback receives. Each branch below completes this future, and a CompletableFuture ignores
  // any completion after the first.
  final CompletableFuture<Pair<Optional<GooglePlayBillingClientReflector.Client>,Either<Error,String>>> stateFuture =
   new CompletableFuture<>();

  if (!isGooglePlayStoreInstalled(context))
  {
   stateFuture.complete(Pair.create(Optional.empty(),Either.left(Error.of("Google Play Store is not installed on the device"))));
  }
  else
  {
   final Either<Error,GooglePlayBillingClientReflector> reflectorOrError =
    GooglePlayBillingClientReflector.create(GooglePlayBillingClientReflector.FeatureLevel.FEATURE_LEVEL_61);
   reflectorOrError.voidFold(
    error -> stateFuture.complete(Pair.create(Optional.empty(),Either.left(error))),
    reflector -> {
     // connect is asynchronous; this body runs only after its future completes.
     FutureUtils.ifCompleted(
      reflector.connect(context),
      clientResult -> {
       clientResult.voidFold(
        error -> stateFuture.complete(Pair.create(Optional.empty(),Either.left(error))),
        client -> {
         try
         {
          // The billing-config classes come from the reflector's extra class map by simple name. A
          // missing entry makes requireNonNull throw, which the catch below turns into an error
          // while still keeping the client so it gets disconnected.
          final Map<String,Class<?>> externalClassesMap = reflector.getAdditionalClasses();
          final Class<?> cBillingConfigParams = Objects.requireNonNull(externalClassesMap.get("GetBillingConfigParams"));
          final Class<?> cBillingConfigResponseListener = Objects.requireNonNull(externalClassesMap.get("BillingConfigResponseListener"));
          final Class<?> cBillingConfig = Objects.requireNonNull(externalClassesMap.get("BillingConfig"));
          // Default params via the static newBuilder().build(), with no options set.
          final Object billingConfigParamsBuilder =
           Objects.requireNonNull(cBillingConfigParams.getMethod("newBuilder").invoke(null));
          final Object billingConfigParams =
           Objects.requireNonNull(billingConfigParamsBuilder.getClass().getMethod("build").invoke(billingConfigParamsBuilder));
          // The proxy implements the listener's onBillingConfigResponse. args[0] is parsed as the
          // billing result and args[1] is read as the BillingConfig, so fewer than two arguments
          // is treated as a malformed reply.
          final Object billingConfigResponseListenerProxy =
           ReflectionProxyUtils.newVoidListenerProxy(GooglePlayBillingClientReflector.getClassLoader(),cBillingConfigResponseListener,"onBillingConfigResponse",(proxy,method,args) -> {
            if (args == null || args.length < 2)
            {
             stateFuture.complete(Pair.create(Optional.of(client),Either.left(Error.of("Received an unexpected response for the country code query from Google Play services"))));
            }
            else
            {
             GooglePlayBillingClientReflector.BillingResult.parse(args[0]).voidFold(
              error -> stateFuture.complete(Pair.create(Optional.of(client),Either.left(error))),
              billingResult -> {
               if (billingResult.isSuccess())
               {
                try
                {
                 final Object billingConfig = args[1];
                 if (billingConfig != null)
                 {
                  final Object countryCodeObject = cBillingConfig.getMethod("getCountryCode").invoke(billingConfig);
                  // instanceof also rejects a null return, so only a real String reaches the
                  // success branch.
                  if (!(countryCodeObject instanceof String))
                  {
                   stateFuture.complete(Pair.create(Optional.of(client),Either.left(Error.of("Unexpected 'BillingConfig.getCountryCode' method return type"))));
                  }
                  else
                  {
                   stateFuture.complete(Pair.create(Optional.of(client),Either.right((String)countryCodeObject)));
                  }
                 }
                 else
                 {
                  stateFuture.complete(Pair.create(Optional.of(client),Either.left(Error.of("'BillingConfig' is unavailable (not supported or Google Play Store is too old)"))));
                 }
                }
                catch (final Exception error)
                {
                 stateFuture.complete(Pair.create(Optional.of(client),Either.left(Error.of(error,"Failed retrieving information from 'BillingConfig'"))));
                }
               }
               else
               {
                stateFuture.complete(Pair.create(Optional.of(client),Either.left(Error.of("Failed to retrieve the Google Play store country code"))));
               }
              }
             );
            }
           });
          // Looked up with the exact parameter types so the reflective call matches
          // getBillingConfigAsync(params, listener); a lookup or invoke failure lands in the catch
          // below.
          reflector.getBillingClientClasses().getBillingClientClass().getMethod("getBillingConfigAsync",cBillingConfigParams,cBillingConfigResponseListener)
           .invoke(client.getBillingClient(),billingConfigParams,billingConfigResponseListenerProxy);
         }
         catch (final Exception error)
         {
          stateFuture.complete(Pair.create(Optional.of(client),Either.left(Error.of(error,"Failed to query Google Play's country code"))));
         }
        }
       );
      }
     );
    }
   );
  }

  FutureUtils.ifCompleted(
   stateFuture,
   state -> {
    // Disconnect first, on whichever thread completed the future, then hand the result to the main
    // thread.
    state.first.ifPresent(GooglePlayBillingClientReflector.Client::disconnect);
    MainThreadScheduler.schedule(() -> callback.onQueryGooglePlayCountryCode(state.second));
   }
  );
 }

 public static boolean isInstallerPackageName(
  final Context context,
  final String packageNameToCheck
 )
 {
  // A failed lookup is logged only when DEBUG logging is allowed and counts as not matching.
  final Either<Error,String> installerPackageNameOrError = getInstallerPackageName(context);
  if (installerPackageNameOrError.isLeft())
  {
   if (Logger.isAllowed(LogLevel.DEBUG))
   {
    Logger.errorD(installerPackageNameOrError.getLeft());
   }
   return false;
  }
  // TextUtils.equals is null-safe. Since the lookup maps a missing installer to "", an app with no
  // recorded installer matches only an empty check string.
  return TextUtils.equals(installerPackageNameOrError.getRight(),packageNameToCheck);
 }

 public static Either<Error,String> getInstallerPackageName(
  final Context context
 )
 {
  try
  {
   final String result = context.getPackageManager().getInstallerPackageName(context.getPackageName());
   // PackageManager returns null when no installer is recorded; it becomes "" so the right side is
   // never null.
   return Either.right(result == null ? "" : result);
  }
  catch (final Exception error)
  {
   return Either.left(Error.of(error,"Failed to query the installer package name"));
  }
 }

 public static boolean isInstalledFromGooglePlayStore(
  final Context context
 )
 {
  // True only if the recorded installer is exactly the Play Store package name.
  return isInstallerPackageName(context,GooglePlayBillingDetails.STORE_PACKAGE_NAME);
 }
}
