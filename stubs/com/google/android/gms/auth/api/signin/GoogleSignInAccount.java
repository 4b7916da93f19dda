// Stand-in for legacy Google sign-in (see Auth): the signed-in account, whose id token is an
// unsigned JWT made for the server client id that the sign-in asked for.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String accountId, String serverClientId) {
        try {
            String payload = new JSONObject().put("sub", accountId).put("aud", serverClientId)
                    .put("iat", System.currentTimeMillis() / 1000).toString();
            idToken = encode("{\"alg\":\"none\"}") + "." + encode(payload) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getIdToken() {
        return idToken;
    }
}
