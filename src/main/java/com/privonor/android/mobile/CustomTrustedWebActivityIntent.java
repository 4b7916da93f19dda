package com.privonor.android.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.util.List;

public final class CustomTrustedWebActivityIntent {

    public final Intent intent;
    public final List<Uri> sharedFileUris;

    public CustomTrustedWebActivityIntent(final Intent intent, final List<Uri> sharedFileUris) {
        this.intent = intent;
        this.sharedFileUris = sharedFileUris;
    }

    /**
     * Launches the actual Trusted Web Activity.
     *
     * @param context The context used to launch the Trusted Web Activity
     */
    public void launchTrustedWebActivity(final Context context) {
        // Grants read permission for the shared file URIs to the package
        // that handles the intent.
        grantUriPermissionToProvider(context);
        // Permissions are granted before starting, so the handling package can read the shared
        // files as soon as it opens.
        ContextCompat.startActivity(context, intent, null);
    }

    private void grantUriPermissionToProvider(final Context context) {
        for (final Uri uri: sharedFileUris) {
            // Grants read-only access for each URI to the intent's target package.
            context.grantUriPermission(
                    intent.getPackage(),
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        }
    }

    /**
     * @return the Intent used to launch the Trusted Web Activity.
     */
    public Intent getIntent() {
        return intent;
    }
}
