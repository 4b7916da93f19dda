/*
 * Exercises SolrarelPlayGamesService through its callback interface. Each callback pushes a short
 * string onto a blocking queue, and next() drains the main looper and then waits up to five
 * seconds for one string, so each service call is followed by one next(). The singleton field is
 * cleared by reflection before every test, so getInstance builds a new service for that test. The
 * tests cover silent and interactive sign-in, server-side access, achievements and GameStats
 * events, with expected strings built in the same formats the callback writes.
 */
package com.solrarel.androidlibs.googleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.solrarel.dazw.unityLibrary.GPlayActivity;
import com.solrarel.googleplayservices.gamestats.GameStats;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SolrarelPlayGamesServiceTest {
    /**
     * A thread-safe queue, because callbacks may arrive from the executor thread; poll returns
     * null on timeout, which makes the following assertion fail.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private Activity activity;
    private SolrarelPlayGamesService service;

    @Before
    public void setUp() throws Exception {
        Field f = SolrarelPlayGamesService.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        // Clears the static singleton so getInstance creates a new service instead of returning
        // one built in an earlier test.
        f.set(null, null);
        activity = Robolectric.buildActivity(GPlayActivity.class).setup().get();
        service = SolrarelPlayGamesService.getInstance();
        service.init(new IPlayGamesCallback() {
            public void OnPlayGamesConnected(String id, String name) { calls.add("connected " + id + " " + name); }
            public void OnPlayGamesDisconnected(String message) { calls.add("disconnected " + message); }
            public void OnRequestServerSideAccessComplete(String authCode, String error) { calls.add("access " + authCode + " " + error); }
            public void OnAchievementsLoaded(SolrarelPlayGamesService.AchievementLoadedInfo info) {
                calls.add("achievements " + info.getCount() + " " + Arrays.toString(info.getIds()) + " " + Arrays.toString(info.getStepsArray()));
            }
        });
    }

    /** The next callback: task listeners run on the main looper, most callbacks then on the executor. */
    private String next() throws InterruptedException {
        shadowOf(activity.getMainLooper()).idle();
        // Null if no callback arrives within five seconds.
        return calls.poll(5, TimeUnit.SECONDS);
    }

    private String signIn() throws InterruptedException {
        service.loginPlayGamesWithUI();
        String connected = next();
        assertTrue(connected, connected.startsWith("connected "));
        return connected;
    }

    @Test
    public void silentSignInFailsUntilAnInteractiveOneThenConnectsTheSamePlayer() throws Exception {
        service.loginPlayGamesWithoutUI();
        // With no earlier interactive sign-in, the silent attempt disconnects with a null message.
        assertEquals("disconnected null", next());
        String connected = signIn();
        service.onResume();
        // Resuming signs in again without UI and reports the same id and name as the interactive
        // sign-in.
        assertEquals(connected, next());
    }

    @Test
    public void serverSideAccessGivesAnAuthCodeOnlyToASignedInPlayer() throws Exception {
        service.requestServerSideAccess("server.apps.example");
        String refused = next();
        // Refused means a null code with a non-null error, so the string starts with "access null
        // " but is not "access null null".
        assertTrue(refused, refused.startsWith("access null ") && !refused.equals("access null null"));
        signIn();
        service.requestServerSideAccess("server.apps.example");
        String granted = next();
        // Granted means the error is null, so the string ends with " null", and the code must not
        // be null as well.
        assertTrue(granted, granted.endsWith(" null"));
        assertNotEquals("access null null", granted);
    }

    @Test
    public void achievementsLoadEmptyThenWithUnlockAndStepsAndShowTheirScreen() throws Exception {
        signIn();
        service.loadAchievements(true);
        // A freshly signed-in player has no achievements: count 0, and both arrays null, which
        // Arrays.toString prints as null.
        assertEquals("achievements 0 null null", next());
        service.unlockAchievement("first_win");
        service.setAchievementSteps("hundred_kills", 3);
        service.loadAchievements(false);
        // The unlock shows as 1 step and the set steps as 3, with the ids in this order.
        assertEquals("achievements 2 [first_win, hundred_kills] [1, 3]", next());
        service.displayAchievements();
        // The achievements screen is started through the main looper, so the looper must run
        // before the started intent can be read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(52422, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void gameStatsRecordsTheEventWithItsProperties() throws Exception {
        // The connected string is "connected <id> <name>", so field 1 is the player id.
        String playerId = signIn().split(" ")[1];
        GameStats stats = new GameStats();
        stats.beginRecordEvent("match_end");
        stats.addLongEventProperty("score", 42);
        stats.addBoolEventProperty("won", true);
        stats.finishRecordEvent();
        // Recorded events are read back as a JSON array from a preferences file, with an empty
        // array as the default when nothing was written.
        JSONArray events = new JSONArray(activity.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE)
                .getString("game_events", "[]"));
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals(playerId, event.getString("player"));
        assertEquals("match_end", event.getString("type"));
        assertEquals(42, event.getJSONObject("properties").getLong("score"));
        assertTrue(event.getJSONObject("properties").getBoolean("won"));
    }
}
