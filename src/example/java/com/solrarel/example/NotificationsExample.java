/*
 * Walks local notifications through one user session. A handler and a channel named after the app
 * label are set up, the POST_NOTIFICATIONS request is answered as granted, and a notification is
 * scheduled 60000 ms ahead. The activity is then sent to the background, and the scheduled alarm
 * is reached by advancing the clock and fired by hand. The shade is printed from the
 * NotificationManager shadow before the activity resumes. The older-generation class then
 * schedules a second notification, and its alarm is sent at once with the game in the foreground.
 */
package com.solrarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.solrarel.dazw.notifications.INotificationCallbackHandler;
import com.solrarel.dazw.notifications.UnityNotifications;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The scripts' part for local notifications: asks for the permission, schedules a notification,
 * leaves the game, lets the alarm fire and prints what shows in the notification shade.
 */
class NotificationsExample {
    static void run(Activity activity) throws Exception {
        // The label as the launcher shows it, used as the channel name and as the second argument
        // of both schedule calls.
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        UnityNotifications notifications = UnityNotifications.instance();
        notifications.init(new INotificationCallbackHandler() {
            public void handleLocalNotificationOnLaunch(String eventData) {
                Example.print("handleLocalNotificationOnLaunch " + eventData);
            }

            public void onPermissionResponseReceived(boolean isGranted) {
                Example.print("onPermissionResponseReceived " + isGranted);
            }

            public void raiseLocalNotificationReceived(String eventData) {
                Example.print("raiseLocalNotificationReceived " + eventData);
            }
        });
        notifications.createOrUpdateChannel(appName);

        // Printed before any request, so it shows the state before the grant below.
        Example.print("hasPermissionSinceApi33 " + notifications.hasPermissionSinceApi33());
        notifications.requestPermissionSinceApi33();
        Example.settle(activity);
        // The user allows notifications in the system's dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        notifications.schedule(1, appName, "Your survivors are rested", 60000, "rested");

        // The user leaves the game (Home): the activity pauses and stops.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop();

        // A minute passes and the alarm fires.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Idles for exactly the gap to the trigger time on the elapsed-realtime clock: an alarm
        // due at 160000 with the clock at 100000 idles 60000 ms.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(alarm.triggerAtTime - SystemClock.elapsedRealtime()));
        // Advancing the clock does not deliver the alarm's PendingIntent, so it is sent by hand.
        alarm.operation.send();
        Example.settle(activity);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists every posted notification, not only the one scheduled above.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("Shade: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }

        // The user comes back to the game.
        controller.start().resume();
        Example.settle(activity);

        // The older generation's scripts: their alarm fires while the game is in the foreground.
        com.solrarel.DeadAheadTactics.UnityNotifications older = com.solrarel.DeadAheadTactics.UnityNotifications.Instance();
        older.Init(new com.solrarel.DeadAheadTactics.INotificationCallbackHandler() {
            public void HandleLocalNotificationOnLaunch(int id, String eventData) {
                Example.print("HandleLocalNotificationOnLaunch " + id + " " + eventData);
            }

            public void RaiseLocalNotificationReceived(int id, String eventData) {
                Example.print("RaiseLocalNotificationReceived " + id + " " + eventData);
            }
        });
        // Id 2 keeps it from sharing an id with the notification scheduled earlier.
        older.Schedule(2, appName, "Your squad is ready", 60000, "squad");
        // Sent at once without advancing the clock, so delivery happens while the activity is
        // resumed.
        alarms.getNextScheduledAlarm().operation.send();
        Example.settle(activity);
    }
}
