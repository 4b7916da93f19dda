/*
 * Static helpers built on the current activity: device and build facts, this app's install time,
 * cross-promotion launches of another package, and two ways to fail on purpose. Each call looks
 * the activity up from ActivityEvents at the moment it runs. A launch passes the promo source
 * under the same extra name that getCrossPromoSource reads back.
 */
package com.solrarel.dazw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.solrarel.activity.ActivityEvents;

public class DazwUtils {
    private static final String TAG = DazwUtils.class.getSimpleName();
    /**
     * True only when the device model is exactly "SM-J410G"; the value is fixed when the class
     * loads.
     */
    private static final boolean isLowRamDevice = Build.MODEL.equals("SM-J410G");
    private static final String EXTRA_CROSSPROMO_LAUNCH_PARAM = "CrossPromoSource";
    private static Activity getActivity() {
        return ActivityEvents.getInstance().getCurrentActivity();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * API 33 and up needs the ApplicationInfoFlags overload. Older levels go through the int-flags
     * call, kept in its own method so the deprecation warning is suppressed only there.
     */
    private static ApplicationInfo getApplicationInfo(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = getActivity().getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0));
        }
        return getApplicationInfoBeforeApi33(packageName);
    }

    @SuppressWarnings("deprecation") // only called below API 33
    private static ApplicationInfo getApplicationInfoBeforeApi33(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = getActivity().getPackageManager();
        return pm.getApplicationInfo(packageName, 0);
    }

    public static String getCrossPromoSource() {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        String crossPromo = intent.getStringExtra(EXTRA_CROSSPROMO_LAUNCH_PARAM);
        // Empty string, not null, when the launching intent has no such extra.
        return crossPromo == null ? "" : crossPromo;
    }

    public static String getDeviceInfo() {
        return "FINGERPRINT:" + Build.FINGERPRINT + "\nMODEL:" + Build.MODEL + "\nMANUFACTURER:" + Build.MANUFACTURER + "\nBRAND:" +
                Build.BRAND + "\nDEVICE:" + Build.DEVICE + "\nBOARD:" + Build.BOARD + "\nHOST:" + Build.HOST + "\nPRODUCT:" + Build.PRODUCT;
    }

    /**
     * Install time of this app's own package, in milliseconds since the epoch. The lookup is for
     * the running package, and a NameNotFoundException is turned into a RuntimeException.
     */
    public static long getPackageFirstInstallTimeMillis() {
        Activity activity = getActivity();
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        int flags = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e); // shouldn't happen
        }
    }

    /**
     * True only if the package is installed and enabled; a missing package gives false instead of
     * an exception.
     */
    public static boolean isDeadAheadInstalled(String packageName) {
        try {
            ApplicationInfo applicationInfo = getApplicationInfo(packageName);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLowRamDevice() {
        return isLowRamDevice;
    }

    /**
     * Does nothing if the package is missing, disabled or has no launch activity. Otherwise it
     * starts that activity with crossPromo in the "CrossPromoSource" extra.
     */
    public static void launchDeadAhead(String packageName, String crossPromo) {
        if (isDeadAheadInstalled(packageName)) {
            Intent intent = getActivity().getPackageManager()
                                         .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.putExtra(EXTRA_CROSSPROMO_LAUNCH_PARAM, crossPromo);
                getActivity().startActivity(intent);
            }
        }
    }

    public static void nativeCrash() {
        // Throws a Java Error on the calling thread; no native code runs.
        throw new Error("Simulate native crash");
    }

    /**
     * Posts a ten-second sleep to the UI thread and returns at once. The UI thread is blocked for
     * that time; an interrupt cuts the sleep short and prints a stack trace.
     */
    public static void sleep() {
        final Activity activity = getActivity();
        activity.runOnUiThread(() -> {
            try {
                Log.d(TAG, "sleep...");
                Thread.sleep(10 * 1000);
                Log.d(TAG, "sleep done");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }
}
