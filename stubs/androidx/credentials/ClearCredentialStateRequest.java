// Stand-in for androidx.credentials (see CredentialManager): a request to forget the sign-in.
package androidx.credentials;

public final class ClearCredentialStateRequest {
}
