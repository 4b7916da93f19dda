/*
 * Checks what GPlayActivity does when started from the launcher. Creating it writes two bundled
 * assets into files/dazwint under version-named paths, and resuming it lets the Play Games hook
 * sign in silently and report the player to SolrarelPlayGamesService's callback. Reports go into a
 * blocking queue, and the case waits up to five seconds for the connection report with poll. The
 * service singleton is reset before each case.
 */
package com.solrarel.dazw.unityLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.games.PlayGames;
import com.solrarel.androidlibs.googleplayservices.IPlayGamesCallback;
import com.solrarel.androidlibs.googleplayservices.SolrarelPlayGamesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GPlayActivityTest {
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    @Before
    public void resetPlayGames() throws Exception {
        // Clears the static instance so init in this case installs its callback on a fresh
        // service.
        Field f = SolrarelPlayGamesService.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Reads a whole asset from the app's assets so a copied file can be compared byte for byte.
     */
    private static byte[] asset(Context ctx, String name) throws Exception {
        try (InputStream in = ctx.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void launcherStartCopiesAssetsAndResumesPlayGamesThroughTheHook() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest makes GPlayActivity the launcher activity, so this is the real
        // start path.
        assertEquals(GPlayActivity.class.getName(), launch.getComponent().getClassName());
        // Only create runs here, so the copied files are checked before start and resume.
        ActivityController<GPlayActivity> controller = Robolectric.buildActivity(GPlayActivity.class, launch).create();
        GPlayActivity activity = controller.get();

        File dir = new File(activity.getFilesDir(), "dazwint");
        // cfg448.bin must appear as 5.0.4.cfg and l10n448.bin as L10n/5.0.4.l10n under dazwint.
        assertArrayEquals(asset(app, "cfg448.bin"), Files.readAllBytes(new File(dir, "5.0.4.cfg").toPath()));
        assertArrayEquals(asset(app, "l10n448.bin"), Files.readAllBytes(new File(dir, "L10n/5.0.4.l10n").toPath()));

        // The player signed in once before; the resume hook signs in silently.
        PlayGames.getGamesSignInClient(activity).signIn();
        // The id the Play Games client reports for the signed-in player is the one the connection
        // report must carry.
        String playerId = PlayGames.getPlayersClient(activity).getCurrentPlayer().getResult().getPlayerId();
        // The callback is in place before start and resume, when the hook runs.
        SolrarelPlayGamesService.getInstance().init(new IPlayGamesCallback() {
            public void OnPlayGamesConnected(String id, String name) { calls.add("connected " + id); }
            public void OnPlayGamesDisconnected(String message) { calls.add("disconnected"); }
            public void OnRequestServerSideAccessComplete(String authCode, String error) { }
            public void OnAchievementsLoaded(SolrarelPlayGamesService.AchievementLoadedInfo info) { }
        });
        // start and resume fire the hook; idling the looper runs the work it posts.
        controller.start().resume();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // poll gives null on timeout, so a missing report fails the comparison instead of
        // blocking.
        assertEquals("connected " + playerId, calls.poll(5, TimeUnit.SECONDS));
    }
}
