/*
 * Remembers a trigger fired before any callback exists and runs the callback once one is set.
 * Several triggers before delivery collapse into one run, because compareAndSet lets only one
 * flush clear the flag.
 */
package com.privonor.android.mobile;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CachedTrigger {
    public final AtomicBoolean flagged = new AtomicBoolean();
    public volatile Runnable callback = null;

    public void setCallback(Runnable callback) {
        this.callback = callback;
        flush();
    }

    public void trigger() {
        flagged.set(true);
        flush();
    }

    public void reset() {
        flagged.set(false);
    }

    private void flush() {
        Runnable callback = this.callback;

        if (callback != null && flagged.compareAndSet(true, false)) {
            callback.run();
        }
    }
}
