// Stand-in for androidx.credentials (see CredentialManager): no credential answers the request.
package androidx.credentials.exceptions;

public final class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String errorMessage) {
        super(errorMessage);
    }
}
