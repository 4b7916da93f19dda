// Stand-in for Google's identity library for Credential Manager (see
// androidx.credentials.CredentialManager): the Google id token credential and its data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.Credential;

/**
 * createFrom never fails: missing keys give a credential with null fields, unlike the real one,
 * which throws GoogleIdTokenParsingException.
 */
public final class GoogleIdTokenCredential extends Credential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String ID_TOKEN = "id_token";
    private static final String DISPLAY_NAME = "display_name";

    public GoogleIdTokenCredential(String idToken, String displayName) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data(idToken, displayName));
    }

    private static Bundle data(String idToken, String displayName) {
        Bundle data = new Bundle();
        data.putString(ID_TOKEN, idToken);
        data.putString(DISPLAY_NAME, displayName);
        return data;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString(ID_TOKEN), data.getString(DISPLAY_NAME));
    }

    public String getIdToken() {
        return getData().getString(ID_TOKEN);
    }

    public String getDisplayName() {
        return getData().getString(DISPLAY_NAME);
    }
}
