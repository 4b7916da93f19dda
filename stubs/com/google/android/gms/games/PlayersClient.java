// Stand-in for Play Games Services v2 (see PlayGames): the current player of the local account.
package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The display name is "Player " plus the id's first six characters, unlike the real one, which is
 * the player's own name.
 */
public final class PlayersClient {
    private final SharedPreferences prefs;

    PlayersClient(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Task<Player> getCurrentPlayer() {
        Player player = current(prefs);
        if (player == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(player);
    }

    /** The signed-in player, or null. */
    static Player current(SharedPreferences prefs) {
        final String id = GamesSignInClient.signedInId(prefs);
        return id == null ? null : new Player() {
            @Override
            public String getPlayerId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return "Player " + id.substring(0, 6);
            }
        };
    }
}
