/*
 * Buffers submitted values until a consumer is registered, then hands each pending value to it
 * once. Both submit and setCallback flush: the buffer is copied and cleared under the object lock,
 * and the copy is delivered outside it in list order. reset drops anything still pending.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class CachedSinkWithPayload<A> {
    public List<A> values = null;
    public volatile Consumer<A> callback = null;

    public void setCallback(Consumer<A> callback) {
        this.callback = callback;
        flush();
    }

    /**
     * The list is created on the first submit and keeps duplicates. While no callback is set,
     * values just accumulate.
     */
    public void submit(A value) {
        synchronized (this) {
            if (this.values == null) {
                this.values = new ArrayList<>();
            }

            this.values.add(value);
        }

        flush();
    }

    public void reset() {
        synchronized (this) {
            if (this.values != null) {
                this.values.clear();
            }
        }
    }

    private void flush() {
        Consumer<A> callback = this.callback;

        if (callback != null) {
            List<A> values = null;

            // Snapshot and drain the pending values under the lock, deliver outside of it
            synchronized (this) {
                if (this.values != null) {
                    values = List.copyOf(this.values);
                    this.values.clear();
                }
            }

            if (values != null) {
                values.forEach(callback);
            }
        }
    }
}
