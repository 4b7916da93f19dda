package com.privonor.android.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Preferences for the opt-in payment-redirect app relaunch mechanism.
 */
public final class PaymentRedirectPreferences {
    /**
     * Integrating apps may declare {@code com.privonor.android.PAYMENT_REDIRECT_RELAUNCH_ENABLED}
     * as {@code boolean} {@code <meta-data>} in their manifest application element.
     */
    public static final String META_DATA_KEY =
        "com.privonor.android.PAYMENT_REDIRECT_RELAUNCH_ENABLED";

    /**
     * Renaming this file or the key loses values already persisted.
     */
    public static final String PREFS_NAME = "com.privonor.android.mobile.payment_redirect";

    public static final String KEY_APP_RELAUNCH_ENABLED = "app_relaunch_on_redirect_enabled";

    /**
     * Persists whether payment-redirect handling should relaunch the app.
     *
     * <p>A manifest {@code <meta-data>} entry, when present, overrides this setting but is not
     * required.
     */
    public static void persist(final Context context, final boolean enabled) {
        // apply updates the in-memory value at once and writes to disk asynchronously.
        prefs(context).edit().putBoolean(KEY_APP_RELAUNCH_ENABLED, enabled).apply();
    }

    /**
     * Returns whether app relaunch on payment-flow redirect is enabled.
     *
     * Resolution order: manifest {@code <meta-data>} entry first, SDK-managed
     * SharedPreferences state second.
     *
     * @param context Context.
     *
     * @return True only when explicitly enabled.
     */
    public static boolean isRedirectAppRelaunchEnabled(final Context context) {
        // If the package lookup throws NameNotFoundException, the method falls back to the stored
        // preference.
        try {
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            // The containsKey check lets an absent entry fall through to prefs. A declared false
            // still overrides a persisted true.
            if (ai.metaData != null && ai.metaData.containsKey(META_DATA_KEY)) {
                return ai.metaData.getBoolean(META_DATA_KEY, false);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // Fall through to prefs.
        }

        // This is false when nothing was ever persisted.
        return prefs(context).getBoolean(KEY_APP_RELAUNCH_ENABLED, false);
    }

    public static SharedPreferences prefs(final Context context) {
        // The application context avoids holding on to the calling activity. MODE_PRIVATE
        // restricts the file to this app.
        return context.getApplicationContext().getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);
    }
}
