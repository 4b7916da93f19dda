package com.privonor.android.mobile;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * Contains various methods to facilitate an integration mostly with Google Play Store.
 */
public final class IntegrationUtils {

    /**
     * Defines the callback for Google Play country code query operation.
     */
    public interface IQueryGooglePlayCountryCodeCallback {
        /**
         * Called by Privonor SDK as soon as Google Play country code gets resolved
         * either successfully or not.
         * @param countryCodeOrError Country code string or an error.
         */
        void onQueryGooglePlayCountryCode(@NonNull Either<Error, String> countryCodeOrError);
    }

    /**
     * Defines the callback for the service support state querying.
     */
    public interface IIsSupportedCallback {
        /**
         * Called to inform about a result of the check.
         * @param result Identifier of the queried service.
         * @param isSupported True, if the service is supported, false otherwise.
         */
        void onResult(int result, boolean isSupported);
    }

    /**
     * Asynchronously queries a support state for the service.
     * @param context Android context.
     * @param supportedService Indicates a service whose support state is going to be queried.
     * @param callback {@link IIsSupportedCallback} instance.
     */
    public static void isSupportedAsync(@NonNull final Context context,
            final int supportedService,
            @NonNull final IIsSupportedCallback callback) {
        // Only the service 0 is reported as supported.
        (supportedService != 0 ? FutureUtils.completedAsFalse() : FutureUtils.completedAsTrue())
                .thenAcceptAsync(isSupported -> callback.onResult(supportedService, isSupported));
    }

    /**
     * Delegates to the Google-specific implementation; the callback receives either the country
     * code or an error.
     */
    public static void queryGooglePlayCountryCodeAsync(
            @NonNull final Context context,
            @NonNull final IQueryGooglePlayCountryCodeCallback iQueryGooglePlayCountryCodeCallback) {
        IntegrationUtilsGoogle.queryGooglePlayCountryCodeAsync(context,
                iQueryGooglePlayCountryCodeCallback);
    }

    /**
     * The checks below are plain delegations and keep no state of their own.
     */
    public static boolean isGooglePlayStoreInstalled(@NonNull final Context context) {
        return IntegrationUtilsGoogle.isGooglePlayStoreInstalled(context);
    }

    public static boolean isInstalledFromGooglePlayStore(@NonNull final Context context) {
        return IntegrationUtilsGoogle.isInstalledFromGooglePlayStore(context);
    }

    public static boolean isInstallerPackageName(@NonNull final Context context,
            @NonNull final String packageName) {
        return IntegrationUtilsGoogle.isInstallerPackageName(context, packageName);
    }

    public static Either<Error, String> getInstallerPackageName(@NonNull final Context context) {
        return IntegrationUtilsGoogle.getInstallerPackageName(context);
    }

    /**
     * Turns a client probe into a yes/no answer. An error result is logged and gives false. A
     * successful result gives true, and the client is shut down immediately because only
     * availability was asked.
     */
    public static CompletableFuture<Boolean> convGooglePlayToBooleanFutureWithDisposing(
            @NonNull final CompletableFuture<Either<BillingResult, GooglePlayBillingClient>> future,
            @NonNull final String methodParams) {
        return FutureUtils.map(future,
                clientOrError -> clientOrError.fold(
                        error -> {
                            // methodParams appears in the message so the log shows which
                            // configuration was probed.
                            Logger.debug(String.format(Locale.getDefault(),
                                    "Google Play with %s is unsupported: %s",
                                    methodParams, error.toString()));
                            return false;
                        },
                        client -> {
                            client.shutdown();
                            return true;
                        }));
    }
}
