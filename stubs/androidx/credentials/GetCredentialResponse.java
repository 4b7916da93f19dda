// Stand-in for androidx.credentials (see CredentialManager): the credential a sign-in gave.
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
