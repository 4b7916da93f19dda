// Stand-in for Google's identity library for Credential Manager (see
// androidx.credentials.CredentialManager): the "Sign in with Google" request, where the user picks
// an account.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.GetCustomCredentialOption;

/**
 * A null or empty server client id is accepted, unlike the real builder, which rejects an empty
 * one.
 */
public final class GetSignInWithGoogleOption extends GetCustomCredentialOption {
    private final String serverClientId;
    private final String nonce;

    private GetSignInWithGoogleOption(String serverClientId, String nonce) {
        super(false);
        this.serverClientId = serverClientId;
        this.nonce = nonce;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public String getNonce() {
        return nonce;
    }

    public static final class Builder {
        private final String serverClientId;
        private String nonce;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId, nonce);
        }
    }
}
