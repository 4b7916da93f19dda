// Stand-in for Play Games Services v2 (see PlayGames): silent and interactive sign-in, and
// server-side access for the signed-in player.
package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GamesSignInClient {
    static final String PLAYER_ID = "player_id";
    static final String SIGNED_IN = "signed_in";

    private final SharedPreferences prefs;

    GamesSignInClient(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedInId(prefs) != null));
    }

    /** The signed-in player's id, or null; the account keeps its id across sign-outs. */
    static String signedInId(SharedPreferences prefs) {
        return prefs.getBoolean(SIGNED_IN, false) ? prefs.getString(PLAYER_ID, null) : null;
    }

    /** The interactive sign-in: the user picks the local account, which keeps one id. */
    public Task<AuthenticationResult> signIn() {
        if (!prefs.contains(PLAYER_ID)) {
            prefs.edit().putString(PLAYER_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        prefs.edit().putBoolean(SIGNED_IN, true).apply();
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        String playerId = signedInId(prefs);
        if (playerId == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        if (serverClientId == null || serverClientId.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        }
        return Tasks.forResult(UUID.nameUUIDFromBytes((serverClientId + "/" + playerId).getBytes()) + "/" + UUID.randomUUID());
    }
}
