/*
 * Calls each device, file, memory, settings, signature, insets, ANR-watchdog, advertising-id and
 * cross-promo helper once and prints its answer. Where a helper exists in both the current and the
 * older-generation package, both are called. The simulated package is first given a signing
 * certificate and a date-settings activity, so the signature and settings helpers have something
 * to read and start. Helpers that block or answer on other threads are run on their own thread or
 * followed by Example.settle. The watchdog is read through its thread's stack and then stopped.
 */
package com.solrarel.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;

import com.solrarel.dazw.ANRDebug;
import com.solrarel.dazw.DazwUtils;
import com.solrarel.dazw.FileUtils;
import com.solrarel.dazw.MemoryManager;
import com.solrarel.dazw.WindowInsetsManager;
import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The scripts' calls to the device and app utilities, the window insets, the ANR watchdog and the
 * advertising id: each is called once and its answer printed.
 */
class UtilsExample {
    static void run(Activity activity) throws Exception {
        // Robolectric installs the app unsigned and its device has no settings app; a phone has both.
        ShadowPackageManager device = shadowOf(activity.getPackageManager());
        // Shadow.newInstanceOf builds SigningInfo without its hidden constructor; its one
        // signature becomes the package's signing info, which the SignatureUtils calls below read.
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature("example certificate".getBytes())});
        device.getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = signingInfo;
        ComponentName dateScreen = new ComponentName("com.android.settings", "com.android.settings.DateTimeSettings");
        // Marked exported so it can be started from this package; the filter with CATEGORY_DEFAULT
        // lets an implicit ACTION_DATE_SETTINGS intent resolve to it.
        device.addActivityIfNotPresent(dateScreen).exported = true;
        IntentFilter dateFilter = new IntentFilter(Settings.ACTION_DATE_SETTINGS);
        dateFilter.addCategory(Intent.CATEGORY_DEFAULT);
        device.addIntentFilterForActivity(dateScreen, dateFilter);

        Example.print("DazwUtils.getAndroidId " + DazwUtils.getAndroidId());
        Example.print("DazwUtils.getApiLevel " + DazwUtils.getApiLevel());
        Example.print("DazwUtils.getDeviceInfo " + DazwUtils.getDeviceInfo().replace("\n", " | "));
        Example.print("DazwUtils.getPackageFirstInstallTimeMillis " + DazwUtils.getPackageFirstInstallTimeMillis());
        Example.print("DazwUtils.isLowRamDevice " + DazwUtils.isLowRamDevice());
        // Only an Error is caught; any exception from nativeCrash would propagate and end the run.
        try {
            DazwUtils.nativeCrash();
        } catch (Error e) {
            Example.print("DazwUtils.nativeCrash threw " + e);
        }
        // sleep runs on its own thread and is joined; the timing that follows measures only the
        // settle and is printed in whole seconds by integer division, so 2900 ms prints 2.
        Thread script = new Thread(DazwUtils::sleep);
        script.start();
        script.join();
        long start = System.currentTimeMillis();
        Example.settle(activity);
        Example.print("DazwUtils.sleep returned at once; the UI thread was blocked " + (System.currentTimeMillis() - start) / 1000 + " s");

        Example.print("FileUtils.getFilesDir " + FileUtils.getFilesDir());
        Example.print("FileUtils.getExternalFilesDir " + FileUtils.getExternalFilesDir());
        Example.print("FileUtils.getFreeSpace " + FileUtils.getFreeSpace(FileUtils.getFilesDir()));
        Example.print("FileUtils.uncompressedAssetExists cfg448.bin " + FileUtils.uncompressedAssetExists("cfg448.bin"));
        String dazwint = new File(FileUtils.getFilesDir(), "dazwint").getPath();
        Example.print("FileUtils.listFiles " + FileUtils.listFiles(dazwint).replace(System.lineSeparator(), " "));
        // Passes a file rather than a directory to show what listFiles answers for a
        // non-directory.
        Example.print("FileUtils.listFiles of a file " + FileUtils.listFiles(dazwint + "/5.0.4.cfg"));

        MemoryManager memory = new MemoryManager();
        Example.print("MemoryManager.getRuntimeMemoryUsage " + memory.getRuntimeMemoryUsage());
        Example.print("MemoryManager.getUsedMem " + memory.getUsedMem());

        com.solrarel.dazw.NativeSettings.openDateSettings();
        // Each openDateSettings is paired with reading the next started activity; if a call
        // started nothing, the read returns null and the print throws.
        Example.print("NativeSettings.openDateSettings started " + shadowOf(activity).getNextStartedActivity().getAction());
        com.solrarel.DeadAheadTactics.NativeSettings.openDateSettings();
        Example.print("older NativeSettings.openDateSettings started " + shadowOf(activity).getNextStartedActivity().getAction());
        Example.print("SignatureUtils.getHashes " + Arrays.toString(com.solrarel.dazw.SignatureUtils.getHashes()));
        Example.print("older SignatureUtils.getHashes " + Arrays.toString(com.solrarel.DeadAheadTactics.SignatureUtils.getHashes()));

        WindowInsetsManager insets = new WindowInsetsManager();
        insets.init(() -> Example.print("OnInsetsChanged"));
        // Asks the view tree to dispatch insets again; the settle lets the dispatch and the
        // OnInsetsChanged callback run before the four values are read.
        activity.getWindow().getDecorView().requestApplyInsets();
        Example.settle(activity);
        Example.print("WindowInsetsManager insets top " + insets.getInsetTop() + " bottom " + insets.getInsetBottom()
                + " left " + insets.getInsetLeft() + " right " + insets.getInsetRight());

        ANRDebug.runThread();
        ANRDebug.setScene("MAP");
        Example.settle(activity);
        // Finds the watchdog by thread name; get throws if no thread named ANRDebug is alive.
        Thread watchdog = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ANRDebug")).findFirst().get();
        StringBuilder frames = new StringBuilder();
        for (StackTraceElement e : watchdog.getStackTrace()) {
            // Keeps only frames of ANRDebug's nested classes, with the outer name and its dollar
            // sign stripped, so a frame in nested class X, method m, prints as X.m.
            if (e.getClassName().startsWith(ANRDebug.class.getName() + "$")) {
                frames.append(' ').append(e.getClassName().substring(ANRDebug.class.getName().length() + 1)).append('.').append(e.getMethodName());
            }
        }
        Example.print("ANRDebug watchdog stack:" + frames);
        ANRDebug.stop();

        com.solrarel.advertisingid.AdvertisingId advertisingId = new com.solrarel.advertisingid.AdvertisingId();
        advertisingId.init();
        // The newer callback prints the id itself, while the older id is read only after settling,
        // so both requests have had a chance to complete.
        advertisingId.requestId(() -> Example.print("AdvertisingId ready " + advertisingId.getId()));
        com.solrarel.androidlibs.googleplayservices.AdvertisingId older = new com.solrarel.androidlibs.googleplayservices.AdvertisingId();
        older.init();
        older.requestId(() -> Example.print("older AdvertisingId ready"));
        Example.settle(activity);
        Example.print("older AdvertisingId.getId " + older.getId());

        // The only game installed here is this one: it launches itself, and the new activity reads the source.
        String game = activity.getPackageName();
        // The game's own package is installed and the other name is not, so the two calls show
        // both outcomes.
        Example.print("DazwUtils.isDeadAheadInstalled " + game + " " + DazwUtils.isDeadAheadInstalled(game)
                + ", com.example.othergame " + DazwUtils.isDeadAheadInstalled("com.example.othergame"));
        DazwUtils.launchDeadAhead(game, "example");
        // The intent that launchDeadAhead started builds and sets up a GPlayActivity, so
        // getCrossPromoSource is read after that activity's creation.
        Robolectric.buildActivity(GPlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Example.print("DazwUtils.getCrossPromoSource on the launched side " + DazwUtils.getCrossPromoSource());
    }
}
