package com.solrarel.DeadAheadTactics;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NativeSettings {

    private static final String TAG = NativeSettings.class.getName();

    public static void openDateSettings() {
        Log.d(TAG, "openDateSettings");

        final Intent intent = getDateSettingsIntent();
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Falls back to the general settings screen when no date settings activity resolves or it is
     * not exported, because other apps cannot start it.
     */
    private static Intent getDateSettingsIntent() {
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();

        Intent settingsIntent = new Intent(Settings.ACTION_DATE_SETTINGS);

        ActivityInfo info = settingsIntent.resolveActivityInfo(manager, 0);
        if (info == null || !info.exported) {
            settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        }

        return settingsIntent;
    }
}
