// Stand-in for legacy Google sign-in (see Auth): silent sign-in answers with the signed-in local
// account or SIGN_IN_REQUIRED; the sign-in screen's intent carries the server client id, and a
// result that comes back with it signs the local account in (no data: the user backed out).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private Context context;

    private static String serverClientId(GoogleApiClient client) {
        return ((GoogleSignInOptions) client.getOptions(Auth.GOOGLE_SIGN_IN_API)).serverClientId;
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(result(Games.signedInId(client.getContext()), serverClientId(client)));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        context = client.getContext();
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId(client));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_SERVER_CLIENT_ID)) {
            return new GoogleSignInResult(new Status(CommonStatusCodes.CANCELED), null);
        }
        return result(Games.signIn(context), data.getStringExtra(EXTRA_SERVER_CLIENT_ID));
    }

    public void signOut(GoogleApiClient client) {
        Games.signOut(client);
    }

    private static GoogleSignInResult result(String accountId, String serverClientId) {
        if (accountId == null) {
            return new GoogleSignInResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null);
        }
        return new GoogleSignInResult(Status.RESULT_SUCCESS, new GoogleSignInAccount(accountId, serverClientId));
    }
}
