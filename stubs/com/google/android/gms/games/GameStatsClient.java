// Stand-in for Play Games Services v2 (see PlayGames): records the signed-in player's game events
// in the preferences, as a JSON array under "game_events" ({"player", "type", "properties"}).
package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameStatsClient {
    private static final String EVENTS = "game_events";

    private final SharedPreferences prefs;

    GameStatsClient(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Task<Void> recordEvent(PlayerGameEvent event) {
        String playerId = GamesSignInClient.signedInId(prefs);
        if (playerId == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        try {
            JSONArray events = new JSONArray(prefs.getString(EVENTS, "[]"));
            events.put(new JSONObject().put("player", playerId).put("type", event.getEventTypeName())
                    .put("properties", new JSONObject(event.getProperties())));
            prefs.edit().putString(EVENTS, events.toString()).apply();
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }
}
