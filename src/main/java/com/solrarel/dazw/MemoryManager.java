package com.solrarel.dazw;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import com.solrarel.activity.ActivityEvents;

public class MemoryManager {
    private final Context appContext;
    private final ActivityManager activityManager;

    /**
     * Keeps the application context rather than the activity, so the instance can outlive the
     * activity.
     */
    public MemoryManager() {
        Activity activity = ActivityEvents.getInstance().getCurrentActivity();
        Context context = activity.getApplicationContext();
        appContext = context;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        this.activityManager = activityManager;
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * Java heap only, formatted as total/free, e.g. "24 MB/6.1 MB".
     */
    public String getRuntimeMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long availableMemory = runtime.totalMemory();
        long usedMemory = runtime.freeMemory();
        return Formatter.formatFileSize(appContext, availableMemory) + "/" + Formatter.formatFileSize(appContext, usedMemory);
    }

    /**
     * System-wide bytes in use, not just this app's: totalMem 4 GB with availMem 1.5 GB gives 2.5
     * GB.
     */
    public long getUsedMem() {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        return memoryInfo.totalMem - memoryInfo.availMem;
    }
}
