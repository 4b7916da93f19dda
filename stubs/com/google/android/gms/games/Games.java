// Stand-in for Play Games Services v1 (not served), over the same local account as the v2
// stand-in (see PlayGames): the Games API, its scope, the current player and sign-out.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api<Void> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final PlayersApi Players = new PlayersApi();

    private Games() {
    }

    /** The signed-in player's id, or null (for the legacy sign-in stand-in). */
    public static String signedInId(Context context) {
        return GamesSignInClient.signedInId(PlayGames.prefs(context));
    }

    /** The interactive sign-in: the user picks the local account, which keeps its id. */
    public static String signIn(Context context) {
        new GamesSignInClient(PlayGames.prefs(context)).signIn();
        return signedInId(context);
    }

    public static void signOut(GoogleApiClient client) {
        PlayGames.prefs(client.getContext()).edit().remove(GamesSignInClient.SIGNED_IN).apply();
    }

    public static final class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return PlayersClient.current(PlayGames.prefs(client.getContext()));
        }
    }
}
