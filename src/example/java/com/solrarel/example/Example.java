/*
 * Test entry that Start runs by class name. It launches the app's launcher activity, takes the
 * Play Games singleton through silent and UI login, server-side access and achievements, and
 * records one game event. It then hands the same activity to each feature example in a fixed
 * order. The examples use print and settle, and settle is what lets replies posted to the main
 * looper or sent from other threads reach the callbacks that print them.
 */
package com.solrarel.example;

import android.app.Activity;

import com.solrarel.androidlibs.googleplayservices.IPlayGamesCallback;
import com.solrarel.androidlibs.googleplayservices.SolrarelPlayGamesService;
import com.solrarel.googleplayservices.gamestats.GameStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game scripts' part: implements their callback interfaces, calls the plug-in classes at
 * start-up and prints what comes back. Run through Start (see README). Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The prefix keeps script output apart from the app's own log, which Start.launch also sends
     * to standard output.
     */
    static void print(String line) {
        System.out.println("[script] " + line);
    }

    /** Lets posted tasks and background callbacks run. */
    static void settle(Activity activity) throws Exception {
        // Three rounds of idling the main looper and sleeping 100 ms, about 300 ms in all, so that
        // a reply posted from a background thread after one idle still runs on the next.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * The annotation only lets JUnitCore run this under the Robolectric runner, which builds the
     * app environment; nothing here asserts.
     */
    @Test
    public void run() throws Exception {
        Activity activity = Start.launch().get();

        SolrarelPlayGamesService games = SolrarelPlayGamesService.getInstance();
        games.init(new IPlayGamesCallback() {
            public void OnPlayGamesConnected(String playerId, String displayName) {
                print("OnPlayGamesConnected " + playerId + " " + displayName);
            }

            public void OnPlayGamesDisconnected(String message) {
                print("OnPlayGamesDisconnected " + message);
            }

            public void OnRequestServerSideAccessComplete(String authCode, String error) {
                print("OnRequestServerSideAccessComplete " + authCode + " " + error);
            }

            public void OnAchievementsLoaded(SolrarelPlayGamesService.AchievementLoadedInfo info) {
                print("OnAchievementsLoaded " + info.getCount() + " " + Arrays.toString(info.getIds())
                        + " " + Arrays.toString(info.getStepsArray()));
            }
        });
        // The silent login is settled before the UI login starts, so its callback prints first.
        games.loginPlayGamesWithoutUI();
        settle(activity);
        games.loginPlayGamesWithUI();
        games.requestServerSideAccess("server.apps.example");
        settle(activity);
        games.unlockAchievement("first_win");
        games.loadAchievements(true);
        settle(activity);
        new GameStats().recordEventWithLongProperty("match_end", "score", 42);
        // Prints the game_events entry of that preferences file right after the event is recorded,
        // or null if the entry is absent.
        print("stand-in recorded events: " + activity.getSharedPreferences("play_games_stand_in", 0).getString("game_events", null));
        // Each example gets the same activity; NotificationsExample pauses, stops and resumes it,
        // so the examples after it see it resumed again.
        SignInExample.run(activity);
        AdsExample.run(activity);
        PushExample.run(activity);
        ProxyExample.run(activity);
        NotificationsExample.run(activity);
        UpdateExample.run(activity);
        OlderActivityExample.run(activity);
        BillingExample.run(activity);
        UtilsExample.run(activity);
    }
}
