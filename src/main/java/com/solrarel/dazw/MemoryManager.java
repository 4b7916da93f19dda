/*
 * Reports Java heap use as readable text and device-wide used RAM in bytes, using the activity
 * that is current at construction.
 */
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
     * Needs a current activity at construction; only its application context and activity manager
     * are kept.
     */
    public MemoryManager() {
        Activity activity = ActivityEvents.getInstance().getCurrentActivity();
        appContext = activity.getApplicationContext();
        activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public String getRuntimeMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        // Gives total heap, then free heap, for instance "256 MB/64 MB"; free is a part of total,
        // not the used amount.
        return Formatter.formatFileSize(appContext, totalMemory) + "/" + Formatter.formatFileSize(appContext, freeMemory);
    }

    public long getUsedMem() {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        // Example: 4000000000 total and 1500000000 available give 2500000000.
        return memoryInfo.totalMem - memoryInfo.availMem;
    }
}
