/*
 * Posts Runnables to the Android main looper through one async Handler. The scheduler is created
 * on first use, so callbacks run on the main thread whatever thread called schedule.
 */
package com.privonor.android.mobile;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import org.jetbrains.annotations.NotNull;

public final class MainThreadScheduler {

    public static void schedule(@NotNull Runnable runnable) {
        InstanceHolder.instance.handler.post(runnable);
    }

    @NotNull
    public final Handler handler;

    public MainThreadScheduler() {
        handler = HandlerCompat.createAsync(Looper.getMainLooper());
    }

    static final class InstanceHolder {
        public static final MainThreadScheduler instance = new MainThreadScheduler();
    }
}
