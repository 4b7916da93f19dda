/*
 * Opens the system date and time settings screen, or the main settings screen when no exported
 * activity handles the date action.
 */
package com.solrarel.dazw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.solrarel.activity.ActivityEvents;

public class NativeSettings {
    private static final String TAG = NativeSettings.class.getName();

    private static Activity getActivity() {
        return ActivityEvents.getInstance().getCurrentActivity();
    }

    private static Intent getDateSettingsIntent() {
        Activity activity = getActivity();
        PackageManager packageManager = activity.getPackageManager();
        int flags = 0;
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, flags);
        // Falls back to ACTION_SETTINGS when no activity resolves, or when the activity found is
        // not exported, so the date screen is opened only when an exported activity answers it.
        return activityInfo != null && activityInfo.exported ? intent : new Intent(Settings.ACTION_SETTINGS);
    }

    public static void openDateSettings() {
        Log.d(TAG, "openDateSettings");
        Intent intent = getDateSettingsIntent();
        Activity activity = getActivity();
        // Started from the current activity, so the settings screen opens on top of it.
        activity.startActivity(intent);
    }
}
