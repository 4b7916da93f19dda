/*
 * Returns paths, free space and listings of app storage, and checks for assets, using the current
 * activity's context where one is needed.
 */
package com.solrarel.dazw;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.solrarel.activity.ActivityEvents;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static String getExternalFilesDir() {
        Activity activity = ActivityEvents.getInstance().getCurrentActivity();
        File dir = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and that null is
        // passed on.
        return dir != null ? dir.getAbsolutePath() : null;
    }

    public static String getFilesDir() {
        Activity activity = ActivityEvents.getInstance().getCurrentActivity();
        return activity.getFilesDir().getAbsolutePath();
    }

    public static long getFreeSpace(String directoryPath) {
        File file = new File(directoryPath);
        // File.getFreeSpace returns 0 for a path that does not exist.
        return file.getFreeSpace();
    }

    public static String listFiles(String directoryPath) {
        File directory = new File(directoryPath);

        // null when the path is not a directory or cannot be read; an empty directory gives an
        // empty string instead.
        File[] files = directory.listFiles();
        StringBuilder sb = new StringBuilder();
        if (files != null) {
            for (File file : files) {
                // Every path is followed by a line separator, including the last one.
                sb.append(file.getPath());
                sb.append(System.lineSeparator());
            }
            return sb.toString();
        }
        return null;
    }

    public static boolean uncompressedAssetExists(String fileName) {
        try {
            Activity activity = ActivityEvents.getInstance().getCurrentActivity();
            AssetManager asset = activity.getResources().getAssets();
            // openFd succeeds only for assets stored uncompressed; a compressed or missing asset
            // throws, and the method returns false.
            AssetFileDescriptor afd = asset.openFd(fileName);
            afd.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
