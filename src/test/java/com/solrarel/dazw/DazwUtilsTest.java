/*
 * Tests static DazwUtils helpers against a running GPlayActivity. It covers device facts read from
 * settings and the package manager, and checking and launching another game by package name with a
 * source the launched game reads back. It also covers a crash helper that throws an Error, and a
 * sleep that blocks the main thread rather than the caller.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DazwUtilsTest {
    private GPlayActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(GPlayActivity.class).setup().get();
    }

    @Test
    public void deviceFactsComeFromTheRunningDevice() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Sets the install time the package manager reports, so the value read back is known.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).firstInstallTime = 1234;

        assertEquals("a1b2c3", DazwUtils.getAndroidId());
        assertEquals(Build.VERSION.SDK_INT, DazwUtils.getApiLevel());
        String[] lines = DazwUtils.getDeviceInfo().split("\n");
        // The device info must be eight "KEY:value" lines with upper-case keys, the second of them
        // MODEL.
        assertEquals(8, lines.length);
        assertEquals("MODEL:" + Build.MODEL, lines[1]);
        for (String line : lines) {
            assertTrue(line, line.matches("[A-Z]+:.*"));
        }
        assertEquals(1234, DazwUtils.getPackageFirstInstallTimeMillis());
        assertFalse(DazwUtils.isLowRamDevice());
    }

    @Test
    public void otherGameIsCheckedAndLaunchedWithTheSourceItReadsBack() {
        String game = "com.example.othergame";
        // Before any launch intent has carried a source, the source reads back as an empty string.
        assertEquals("", DazwUtils.getCrossPromoSource());
        assertFalse(DazwUtils.isDeadAheadInstalled(game));
        DazwUtils.launchDeadAhead(game, "banner");
        // With no launcher activity for the package, launching starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName(game, game + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a main activity with a MAIN/LAUNCHER filter is what makes the package count
        // as installed and launchable.
        pm.addIntentFilterForActivity(main, launcher);
        assertTrue(DazwUtils.isDeadAheadInstalled(game));
        DazwUtils.launchDeadAhead(game, "banner");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());

        // The other game runs the same code: its activity starts with that intent.
        Robolectric.buildActivity(GPlayActivity.class, started).setup();
        // The source passed to launchDeadAhead travels in the started intent and is read back once
        // an activity is set up with that intent.
        assertEquals("banner", DazwUtils.getCrossPromoSource());
    }

    @Test
    public void nativeCrashThrowsAnErrorThatCatchExceptionDoesNotStop() {
        // An Error rather than an Exception, so a catch of Exception does not stop it.
        assertEquals("Simulate native crash", assertThrows(Error.class, DazwUtils::nativeCrash).getMessage());
    }

    @Test
    public void sleepReturnsAtOnceAndBlocksTheUiThread() throws Exception {
        Thread script = new Thread(DazwUtils::sleep);
        script.start();
        script.join(1000);
        // sleep returns within a second on the calling thread, and the blocking work waits on the
        // main looper.
        assertFalse(script.isAlive());

        // Ends the 10 s block early by interrupting the UI thread after half a second.
        Thread ui = Thread.currentThread();
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            ui.interrupt();
        }).start();
        long start = System.nanoTime();
        shadowOf(activity.getMainLooper()).idle();
        // idle ran the posted block on this thread until the interrupt came, so at least 500 ms
        // must have passed.
        assertTrue(System.nanoTime() - start >= 500_000_000L);
        assertTrue(ShadowLog.getLogsForTag("DazwUtils").stream().anyMatch(l -> l.msg.equals("sleep...")));
    }
}
