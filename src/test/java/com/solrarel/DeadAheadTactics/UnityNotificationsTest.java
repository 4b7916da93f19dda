/*
 * Robolectric tests of UnityNotifications scheduling through AlarmManager. When an alarm fires,
 * the handler hears RaiseLocalNotificationReceived, and a notification is posted only once the
 * activity has stopped. Tapping that notification relaunches ExtendedUnityPlayerActivity, and the
 * next Init reports the event through HandleLocalNotificationOnLaunch. Each test nulls the
 * singleton and launches the activity before Init, so the handler and the state start fresh.
 */
package com.solrarel.DeadAheadTactics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solrarel.DeadAheadTactics.gplay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationsTest {
    private final List<String> calls = new ArrayList<>();
    private final INotificationCallbackHandler handler = new INotificationCallbackHandler() {
        public void HandleLocalNotificationOnLaunch(int id, String eventData) { calls.add("launch " + id + " " + eventData); }
        public void RaiseLocalNotificationReceived(int id, String eventData) { calls.add("received " + id + " " + eventData); }
    };
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ExtendedUnityPlayerActivity> controller;

    @Before
    public void launchActivity() throws Exception {
        // The static instance would otherwise survive from the previous test, together with its
        // old handler.
        Field f = UnityNotifications.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        controller = launch(new Intent(app, ExtendedUnityPlayerActivity.class));
        UnityNotifications.Instance().Init(handler);
    }

    private static ActivityController<ExtendedUnityPlayerActivity> launch(Intent intent) {
        // setup runs create, start and resume; draining the looper afterwards lets posted work
        // finish before the test goes on.
        ActivityController<ExtendedUnityPlayerActivity> c = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class, intent).setup();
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

    private void fireNextAlarm() throws Exception {
        // Sends the pending intent of the earliest alarm directly, as if its time had come,
        // without advancing the clock.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
    }

    @Test
    public void alarmInForegroundOnlyTellsTheGame() throws Exception {
        // The activity is still resumed, so the alarm fires while the app is in the foreground.
        UnityNotifications.Instance().Schedule(7, "App", "Come back", 60000, "evt7");
        fireNextAlarm();

        assertEquals(List.of("received 7 evt7"), calls);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void alarmInBackgroundPostsNotificationWhoseTapReportsTheEvent() throws Exception {
        // Renaming twice leaves the DAZW channel with the last name, so each rename updates the
        // existing channel.
        UnityNotifications.Instance().RenameChannel("Old name");
        UnityNotifications.Instance().RenameChannel("App");
        assertEquals("App", notifications().getNotificationChannel("DAZW").getName());
        UnityNotifications.Instance().Schedule(7, "App", "Come back", 60000, "evt7");
        // The trigger time lies 60000 ms ahead on the elapsed-realtime clock, so the delay is
        // relative to the time of scheduling.
        assertEquals(60000, alarms().peekNextScheduledAlarm().triggerAtTime - android.os.SystemClock.elapsedRealtime());
        // Stopping the activity puts the app in the background before the alarm fires.
        controller.pause().stop();
        fireNextAlarm();

        assertEquals(List.of("received 7 evt7"), calls);
        // The notification is posted under the scheduled id, 7.
        Notification n = shadowOf(notifications()).getNotification(7);
        assertEquals("App", shadowOf(n).getContentTitle());
        assertEquals("Come back", shadowOf(n).getContentText());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertEquals("DAZW", n.getChannelId());

        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ExtendedUnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        calls.clear();
        // The tap relaunches the activity; a fresh Init then reports the event once, as a launch
        // and not as a received notification.
        launch(tap);
        UnityNotifications.Instance().Init(handler);
        assertEquals(List.of("launch 7 evt7"), calls);
    }

    @Test
    public void cancelLeavesNoAlarm() {
        UnityNotifications.Instance().Schedule(7, "App", "Come back", 60000, "evt7");
        UnityNotifications.Instance().Cancel(7);

        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void broadcastMissingAnExtraPostsNothing() throws Exception {
        UnityNotifications.Instance().Schedule(7, "App", "Come back", 60000, "evt7");
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        // With the event-data extra removed from the saved alarm intent, the receiver drops the
        // broadcast instead of telling the game or posting a notification.
        fired.removeExtra("com.solrarel.deadaheadtactics.notifications.eventdata");
        controller.pause().stop();
        app.sendBroadcast(fired);
        idle();

        assertTrue(calls.isEmpty());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
