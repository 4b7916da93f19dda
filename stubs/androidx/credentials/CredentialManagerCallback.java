// Stand-in for androidx.credentials (see CredentialManager): where a request's result goes.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
