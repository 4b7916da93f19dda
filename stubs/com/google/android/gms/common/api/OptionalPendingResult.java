// Stand-in for Google Play services' pending result (legacy GoogleApiClient, not served): the
// stand-in answers at once, so the result is always there.
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R extends Result> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
