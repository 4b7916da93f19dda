/*
 * Fetches the device advertising id once in the background and lets callers wait for it. init
 * creates a Handler on the calling thread and starts GetIdTask, which later stores the id and sets
 * requestFinished on that Handler's thread. requestId runs its Runnable at once if the result is
 * already in, and otherwise keeps it for notifyListener.
 */
package com.solrarel.advertisingid;

import android.os.Handler;

public class AdvertisingId {
    private boolean requestedId = false;
    boolean requestFinished = false;
    String id = null;
    Handler handler = null;

    private Runnable callbackRunnable = null;
    /**
     * Runs the saved callback once and then drops it. Only one waiting Runnable is kept, so a
     * second requestId before completion replaces the first.
     */
    final void notifyListener() {
        if (callbackRunnable != null) {
            callbackRunnable.run();
            callbackRunnable = null;
        }
    }
    /**
     * The id can still be null after completion when the lookup failed.
     */
    public String getId() {
        if (requestFinished) {
            return id;
        }
        throw sneakyThrow(new Exception("call requestId"));
    }

    /**
     * Repeated calls do nothing. The calling thread needs a Looper, since new Handler() binds to
     * it.
     */
    public void init() {
        if (!requestedId) {
            handler = new Handler();
            requestedId = true;
            (new GetIdTask(this)).execute();
        }
    }
    public void requestId(Runnable callbackRunnable) {
        if (!requestedId) {
            throw sneakyThrow(new Exception("call init"));
        }
        if (requestFinished) {
            callbackRunnable.run();
        } else {
            this.callbackRunnable = callbackRunnable;
        }
    }

    // Throws a checked exception without declaring it in the signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
