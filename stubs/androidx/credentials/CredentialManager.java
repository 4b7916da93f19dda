// Stand-in for androidx.credentials' Credential Manager together with the device's Google account
// provider: the served library hands each request to the platform's credential service, which
// never answers here. The device has one local Google account (id and name kept in the app's
// preferences). A sign-in with Google, or a Google id request open to all accounts, signs it in and
// keeps it as authorized for this app; a request limited to authorized accounts fails with
// NoCredentialException until then; clearing the credential state forgets the authorization.
// The id token is an unsigned JWT ("header.payload.", base64url) whose payload carries aud (the
// server client id), nonce, sub (the account id), name, iat and exp. Results go to the executor.
package androidx.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class CredentialManager {
    private static final String ACCOUNT_ID = "account_id";
    private static final String AUTHORIZED = "authorized";

    private final SharedPreferences prefs;

    private CredentialManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context.getApplicationContext()
                .getSharedPreferences("credentials_stand_in", Context.MODE_PRIVATE));
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            GetCredentialResponse response;
            try {
                response = getCredential(request);
            } catch (GetCredentialException e) {
                callback.onError(e);
                return;
            }
            callback.onResult(response);
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> {
            prefs.edit().remove(AUTHORIZED).commit();
            callback.onResult(null);
        });
    }

    private GetCredentialResponse getCredential(GetCredentialRequest request) throws GetCredentialException {
        for (GetCustomCredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetSignInWithGoogleOption) {
                GetSignInWithGoogleOption o = (GetSignInWithGoogleOption) option;
                return new GetCredentialResponse(signIn(o.getServerClientId(), o.getNonce()));
            }
            if (option instanceof GetGoogleIdOption) {
                GetGoogleIdOption o = (GetGoogleIdOption) option;
                // With one account, auto-select and the account picker both give that account.
                if (!o.getFilterByAuthorizedAccounts() || prefs.getBoolean(AUTHORIZED, false)) {
                    return new GetCredentialResponse(signIn(o.getServerClientId(), o.getNonce()));
                }
            }
        }
        throw new NoCredentialException("No credentials available");
    }

    /** Signs the local account in for this app and gives its credential for the server client id. */
    private GoogleIdTokenCredential signIn(String serverClientId, String nonce) {
        String id = prefs.getString(ACCOUNT_ID, UUID.randomUUID().toString().replace("-", ""));
        String name = "User " + id.substring(0, 6);
        prefs.edit().putString(ACCOUNT_ID, id).putBoolean(AUTHORIZED, true).commit();
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject().put("aud", serverClientId).put("sub", id).put("nonce", nonce)
                    .put("name", name).put("iat", now).put("exp", now + 3600);
            return new GoogleIdTokenCredential(base64Url(header) + "." + base64Url(payload) + ".", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(JSONObject json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
