/*
 * Follows the self-update from the user's side. It waits for the start-up checker thread, finds
 * the UpdateActivity launch among the application's started activities, builds that screen, prints
 * its texts, grants install permission and clicks the button. It then waits for the installer
 * thread and prints the sessions, the result broadcasts and the toasts. Last, it sends a
 * pending-user-action status to the app's result PendingIntent and prints what opens. When no
 * update screen was started, it prints the state file and returns.
 */
package com.solrarel.example;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrarel.reforged.UpdateActivity;
import com.solrarel.reforged.Updater;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The user's part of the self-update: the start's check (see README for a local version.json)
 * opens the update screen; this shows its text, presses "update now" with install permission
 * granted and prints the session and the result toasts.
 */
class UpdateExample {
    static void run(Activity activity) throws Exception {
        Application app = activity.getApplication();
        // Joins each live checker thread so that any activity start it makes is recorded before
        // the search below.
        join(Updater.Checker.class);
        Intent it;
        // Drains started activities until one targets UpdateActivity; reaching null ends the loop
        // and means the checker started none.
        do it = shadowOf(app).getNextStartedActivity();
        while (it != null && (it.getComponent() == null || !UpdateActivity.class.getName().equals(it.getComponent().getClassName())));
        if (it == null) {
            Example.print("update: none offered; upd_state.txt: " + Files.readAllLines(new File(app.getFilesDir(), "upd_state.txt").toPath()));
            return;
        }
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, it).setup().get();
        // The content frame's first child is the screen's root layout; its last child is taken
        // below as the row holding the button.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < root.getChildCount(); i++) text.append(texts(root.getChildAt(i)));
        Example.print("update screen:" + text);

        // Granted before the click, so the click runs with install permission already in place.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0).performClick();
        Example.print("pressed update now; toast " + ShadowToast.getTextOfLatestToast());
        // The click's work continues on an installer thread; joining it and then settling lets its
        // session and broadcasts exist before they are listed.
        join(Updater.Installer.class);
        Example.settle(activity);
        for (PackageInstaller.SessionInfo s : app.getPackageManager().getPackageInstaller().getAllSessions())
            Example.print("install session " + s.getSessionId() + " for " + s.getAppPackageName());
        for (Intent b : shadowOf(app).getBroadcastIntents())
            if (Updater.ACTION_RESULT.equals(b.getAction()))
                Example.print("session committed, result broadcast " + b.getAction());
        Example.print("result toast " + ShadowToast.getTextOfLatestToast() + " (Robolectric's installer sends no status)");

        // Plays the system installer asking an app without install rights for the user's confirmation.
        PendingIntent.getBroadcast(app, 0, new Intent(Updater.ACTION_RESULT).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                        .putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL")));
        // FLAG_NO_CREATE made getBroadcast return only a PendingIntent the app had already created
        // for ACTION_RESULT; settling lets the receiver handle the status before the started
        // activity is read.
        Example.settle(activity);
        Example.print("on STATUS_PENDING_USER_ACTION: opened " + shadowOf(app).getNextStartedActivity().getAction()
                + ", toast " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits up to 30 s for each live thread of the given class; with none running it returns at
     * once.
     */
    private static void join(Class<? extends Thread> type) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (type.isInstance(t)) t.join(30000);
    }

    /**
     * Collects text depth first: a TextView, buttons included, adds its text in brackets and ends
     * the descent, a ViewGroup joins its children's results, and any other view gives the empty
     * string. For a row with a label and a button the result is " [label] [button]".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return " [" + ((TextView) v).getText() + "]";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
