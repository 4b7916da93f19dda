// Stand-in for androidx.credentials (see CredentialManager): an option of a credential provider's
// own kind (the Google id options).
package androidx.credentials;

public abstract class GetCustomCredentialOption {
    private final boolean autoSelectAllowed;

    protected GetCustomCredentialOption(boolean isAutoSelectAllowed) {
        this.autoSelectAllowed = isAutoSelectAllowed;
    }

    public boolean isAutoSelectAllowed() {
        return autoSelectAllowed;
    }
}
