// Stand-in for Google's identity library for Credential Manager (see
// androidx.credentials.CredentialManager): a request for a Google id token, open to all accounts
// or limited to those already authorized for this app.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.GetCustomCredentialOption;

/**
 * Build accepts a missing or empty server client id, unlike the real builder, which rejects an
 * empty one.
 */
public final class GetGoogleIdOption extends GetCustomCredentialOption {
    private final boolean filterByAuthorizedAccounts;
    private final String serverClientId;
    private final String nonce;

    private GetGoogleIdOption(Builder b) {
        super(b.autoSelectEnabled);
        filterByAuthorizedAccounts = b.filterByAuthorizedAccounts;
        serverClientId = b.serverClientId;
        nonce = b.nonce;
    }

    public boolean getFilterByAuthorizedAccounts() {
        return filterByAuthorizedAccounts;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public String getNonce() {
        return nonce;
    }

    public static final class Builder {
        private boolean filterByAuthorizedAccounts = true;
        private boolean autoSelectEnabled;
        private String serverClientId;
        private String nonce;

        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            this.autoSelectEnabled = autoSelectEnabled;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(this);
        }
    }
}
