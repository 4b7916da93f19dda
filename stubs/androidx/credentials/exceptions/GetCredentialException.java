// Stand-in for androidx.credentials (see CredentialManager): a failed sign-in request.
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
    protected GetCredentialException(String errorMessage) {
        super(errorMessage);
    }
}
