// Stand-in for Play Games Services v2 (not served here): a local account kept in the app's
// preferences. Silent sign-in answers "not signed in" until an interactive sign-in; the signed-in
// player has a stable id; achievements and recorded game events are kept here too.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class PlayGames {
    private PlayGames() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(prefs(activity));
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(prefs(activity));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(prefs(activity));
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient(prefs(activity));
    }
}
