// Stand-in for Google Play services' pending result (legacy GoogleApiClient, not served): a result
// that is either there at once or delivered later to its callback.
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R extends Result> {
    private R result;
    private ResultCallback<? super R> callback;

    public boolean isDone() {
        return result != null;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        if (result != null) {
            callback.onResult(result);
        }
    }

    /** Completes it: the callback, if set, hears the result. */
    public void setResult(R result) {
        this.result = result;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
