package com.solrarel.activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background thread, so callbacks to the game's scripts arrive one at a time and in
 * order.
 */
public class SingleThreadExecutor {
    private static SingleThreadExecutor mInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private SingleThreadExecutor() {
    }

    public static synchronized SingleThreadExecutor getInstance() {
        if (mInstance == null) {
            mInstance = new SingleThreadExecutor();
        }
        return mInstance;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }

    public void executeInBackground(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
