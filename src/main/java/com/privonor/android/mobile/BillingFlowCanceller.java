/*
 * Lets a purchase flow be cancelled from another thread. cancel() sets a volatile flag and
 * setCallback() stores the callback, and each then calls cancelImpl, so a callback registered
 * after cancellation still runs once.
 */
package com.privonor.android.mobile;

import java.util.concurrent.atomic.AtomicReference;

public final class BillingFlowCanceller {
    public final AtomicReference<Runnable> callback = new AtomicReference<>(null);
    public volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;

        cancelImpl();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setCallback(Runnable newCallback) {
        callback.set(newCallback);

        cancelImpl();
    }

    // Runs the pending callback at most once, and only after cancellation.
    private void cancelImpl() {
        if (cancelled) {
            var localCallback = callback.getAndSet(null);

            if (localCallback != null) {
                localCallback.run();
            }
        }
    }
}
