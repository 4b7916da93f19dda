// Stand-in for androidx.credentials (see CredentialManager): a failed clear of the credential
// state (the stand-in's clear does not fail).
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
    protected ClearCredentialException(String errorMessage) {
        super(errorMessage);
    }
}
