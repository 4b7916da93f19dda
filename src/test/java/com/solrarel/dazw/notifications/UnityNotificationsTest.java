/*
 * Exercises UnityNotifications' alarm scheduling and delivery. Each case resets the singleton,
 * launches GPlayActivity through the app's launcher intent and inits notifications with a handler
 * that logs each callback as a string. An alarm's PendingIntent is fired by hand. In the
 * foreground only the handler hears of it. Once the activity is stopped a notification is also
 * posted on the "DAZW" channel, and tapping it relaunches the activity, whose next init reports
 * the event. Permission requests, cancelling and a malformed alarm broadcast are covered too.
 */
package com.solrarel.dazw.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import a1.b2.c3;

import com.solrarel.DeadAheadTactics.android.R;
import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationsTest {
    private final List<String> calls = new ArrayList<>();
    private final INotificationCallbackHandler handler = new INotificationCallbackHandler() {
        public void handleLocalNotificationOnLaunch(String eventData) { calls.add("launch " + eventData); }
        public void onPermissionResponseReceived(boolean isGranted) { calls.add("permission " + isGranted); }
        public void raiseLocalNotificationReceived(String eventData) { calls.add("received " + eventData); }
    };
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<GPlayActivity> controller;

    @Before
    public void launchApp() throws Exception {
        // Clears the static singleton so instance() builds a fresh object per case and no handler
        // or launch data carries over.
        Field f = UnityNotifications.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        controller = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        UnityNotifications.instance().init(handler);
    }

    /**
     * setup() runs the activity to resumed; idling then runs whatever its start posted to the main
     * looper.
     */
    private static ActivityController<GPlayActivity> launch(Intent intent) {
        ActivityController<GPlayActivity> c = Robolectric.buildActivity(GPlayActivity.class, intent).setup();
        idle();
        return c;
    }

    private static void idle() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends the earliest alarm's PendingIntent as if it had gone off and removes it from the
     * shadow's list, then drains the looper so the receiver finishes.
     */
    private void fireNextAlarm() throws Exception {
        alarms().getNextScheduledAlarm().operation.send();
        idle();
    }

    @Test
    public void alarmInForegroundOnlyTellsTheGame() throws Exception {
        // Arguments are the id, title, text, delay in milliseconds and the event data that is
        // handed back to the game.
        UnityNotifications.instance().schedule(7, "App", "Come back", 60000, "evt7");
        fireNextAlarm();

        assertEquals(List.of("received evt7"), calls);
        // Foreground delivery posts no notification.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void alarmInBackgroundPostsNotificationWhoseTapReportsTheEvent() throws Exception {
        // A second create with a new name updates the existing "DAZW" channel rather than keeping
        // the old name.
        UnityNotifications.instance().createOrUpdateChannel("Old name");
        UnityNotifications.instance().createOrUpdateChannel("App");
        assertEquals("App", notifications().getNotificationChannel("DAZW").getName());
        UnityNotifications.instance().schedule(7, "App", "Come back", 60000, "evt7");
        // The trigger time is 60000 ms ahead on the elapsed-realtime clock, not wall-clock time.
        assertEquals(60000, alarms().peekNextScheduledAlarm().triggerAtTime - android.os.SystemClock.elapsedRealtime());
        // Pausing and stopping puts the game in the background, the case where the alarm must
        // post.
        controller.pause().stop();
        fireNextAlarm();

        assertEquals(List.of("received evt7"), calls);
        // The notification is posted under the same id that schedule was given.
        Notification n = shadowOf(notifications()).getNotification(7);
        assertEquals("App", shadowOf(n).getContentTitle());
        assertEquals("Come back", shadowOf(n).getContentText());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertEquals("DAZW", n.getChannelId());

        // The tap starts GPlayActivity; launching it with that intent and running init again is
        // how the game learns which notification opened it.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(GPlayActivity.class.getName(), tap.getComponent().getClassName());
        calls.clear();
        launch(tap);
        UnityNotifications.instance().init(handler);
        // Init after the tapped launch reports the event data the alarm carried, through
        // handleLocalNotificationOnLaunch.
        assertEquals(List.of("launch evt7"), calls);
    }

    @Test
    public void cancelLeavesNoAlarm() {
        UnityNotifications.instance().schedule(7, "App", "Come back", 60000, "evt7");
        // Cancelling with the same id removes the pending alarm.
        UnityNotifications.instance().cancel(7);

        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void permissionRequestReportsTheAnswer() {
        // Robolectric starts without POST_NOTIFICATIONS granted, so the check is false.
        assertEquals(false, UnityNotifications.instance().hasPermissionSinceApi33());
        UnityNotifications.instance().requestPermissionSinceApi33();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(asked.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Answers the pending request as the system would after the user grants it.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Once granted, a request answers at once.
        UnityNotifications.instance().requestPermissionSinceApi33();

        // The first report comes through onRequestPermissionsResult, the second from the repeated
        // request.
        assertEquals(List.of("permission true", "permission true"), calls);
    }

    @Test
    public void broadcastMissingAnExtraPostsNothing() throws Exception {
        UnityNotifications.instance().schedule(7, "App", "Come back", 60000, "evt7");
        // getSavedIntent gives the broadcast inside the alarm's PendingIntent, so it can be
        // altered and sent by hand.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        fired.removeExtra(c3.d4(847));
        controller.pause().stop();
        app.sendBroadcast(fired);
        idle();

        // With that one extra gone the receiver neither calls the handler nor posts, even with the
        // game in the background.
        assertTrue(calls.isEmpty());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
