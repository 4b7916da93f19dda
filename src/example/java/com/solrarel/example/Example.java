package com.solrarel.example;

import android.app.Activity;

import com.solrarel.androidlibs.googleplayservices.IPlayGamesCallback;
import com.solrarel.androidlibs.googleplayservices.SolrarelPlayGamesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game scripts' part: implements their callback interfaces, calls the plug-in classes at
 * start-up and prints what comes back. Run through Start (see README). Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    static void print(String line) {
        System.out.println("[script] " + line);
    }

    /** Lets posted tasks and background callbacks run. */
    static void settle(Activity activity) throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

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
                print("OnAchievementsLoaded " + info.getCount());
            }
        });
        games.loginPlayGamesWithoutUI();
        settle(activity);
        UtilsExample.run(activity);
    }
}
