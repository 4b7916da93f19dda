/*
 * Schedules local notifications through AlarmManager and shows them when the alarm broadcast
 * arrives, sharing state with the nested receiver through a lazily created singleton. Init must
 * run first, because it stores the AlarmManager that Schedule and Cancel use; it also reports a
 * notification that launched the activity. Schedule packs the id, text, event data and app name
 * into a broadcast PendingIntent keyed by id. The receiver checks these extras, raises a callback,
 * and posts a system notification only when the activity is not visible, as tracked by onStart and
 * onStop. Tapping that notification relaunches the activity with the id and event data, which Init
 * reads.
 */
package com.solrarel.DeadAheadTactics;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class UnityNotifications {
    private static final String TAG = "Solrarel Notifications";
    /**
     * This is null in a new process until Instance is called, so the receiver checks for it before
     * use.
     */
    private static UnityNotifications instance = null;
    private static final String CHANNEL_ID = "DAZW";

    private static final String INTENT_EXTRA_NOTIFTEXT = "com.solrarel.deadaheadtactics.notifications.text";
    private static final String INTENT_EXTRA_NOTIFEVENTDATA = "com.solrarel.deadaheadtactics.notifications.eventdata";
    private static final String INTENT_EXTRA_NOTIFAPPNAME = "com.solrarel.deadaheadtactics.notifications.appname";
    private static final String INTENT_EXTRA_NOTIFID = "com.solrarel.deadaheadtactics.notifications.id";
    private static final int INVALID_NOTIFICATION_ID = -1;

    private AlarmManager am;
    private INotificationCallbackHandler callbackHandler = null;
    /**
     * The receiver reads this to decide whether a system notification is needed; Init also sets it
     * true.
     */
    private boolean _isActivityVisible = false;

    public static UnityNotifications Instance()
    {
        if (instance == null)
            instance = new UnityNotifications();

        return instance;
    }

    private UnityNotifications() {}

    public void Init(INotificationCallbackHandler callbackHandler) {
        Log.d( TAG, "Init" );

        am = (AlarmManager) UnityPlayer.currentActivity
                .getSystemService(Context.ALARM_SERVICE);

        this.callbackHandler = callbackHandler;
        _isActivityVisible = true;

        String strEventData = UnityPlayer.currentActivity.getIntent().getStringExtra(INTENT_EXTRA_NOTIFEVENTDATA);
        int id = UnityPlayer.currentActivity.getIntent().getIntExtra(INTENT_EXTRA_NOTIFID, INVALID_NOTIFICATION_ID);

        // The receiver's tap intent carries both extras, so this fires when the user opened the
        // app from a posted notification.
        if (strEventData != null && id != INVALID_NOTIFICATION_ID) {
            Log.d(TAG, String.format("Has launch options: id = %d, eventData = %s", id, strEventData));
            callbackHandler.HandleLocalNotificationOnLaunch(id, strEventData);
        }
    }

    public void RenameChannel(String name)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
            // Creating a channel with an existing ID updates its name on Android O and later.
            // Below O there are no channels, and this does nothing.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void Schedule(int id, String appName, String text, int deltaTime, String eventData) {
        Log.d( TAG, String.format("Schedule(%d, %s, %s, %d, %s)", id, appName, text, deltaTime, eventData) );

        Intent intent = new Intent(UnityPlayer.currentActivity, UnityNotificationsReceiver.class);
        intent.putExtra(INTENT_EXTRA_NOTIFID, id);
        intent.putExtra(INTENT_EXTRA_NOTIFTEXT, text);
        intent.putExtra(INTENT_EXTRA_NOTIFEVENTDATA, eventData);
        intent.putExtra(INTENT_EXTRA_NOTIFAPPNAME, appName);

        // The id doubles as the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites the extras when the same id is scheduled again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, AddImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        // deltaTime is in milliseconds on the elapsed-realtime clock, which keeps counting during
        // sleep; for example, 60000 fires about a minute later and wakes the device. Scheduling an
        // id again replaces its earlier alarm, because the PendingIntent matches.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + deltaTime, pendingIntent);
    }

    public void Cancel(int id) {
        Log.d( TAG, String.format("Cancel. id = %d", id) );

        Intent intent = new Intent(UnityPlayer.currentActivity, UnityNotificationsReceiver.class);
        // Intent matching ignores extras, so a bare intent with the same receiver and request code
        // finds the scheduled one. FLAG_NO_CREATE returns null when none exists, which makes
        // Cancel a no-op for unknown ids.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, AddImmutableFlag(PendingIntent.FLAG_NO_CREATE));

        if (pendingIntent != null)
        {
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public void onStart()
    {
        _isActivityVisible = true;
    }

    public void onStop()
    {
        _isActivityVisible = false;
    }

    private static int AddImmutableFlag(int flags) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23 on, and newer platforms require PendingIntents to
            // declare their mutability.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        return flags;
    }


    public static class UnityNotificationsReceiver extends BroadcastReceiver {
        public UnityNotificationsReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d( TAG, "OnReceive " + intent );

            String strText = intent.getStringExtra(INTENT_EXTRA_NOTIFTEXT);
            int id = intent.getIntExtra(INTENT_EXTRA_NOTIFID, INVALID_NOTIFICATION_ID);
            String strEventData = intent.getStringExtra(INTENT_EXTRA_NOTIFEVENTDATA);
            String strAppName = intent.getStringExtra(INTENT_EXTRA_NOTIFAPPNAME);

            // The app name is not checked, so a null title can reach the builder.
            if (strText == null || id == INVALID_NOTIFICATION_ID || strEventData == null) {
                Log.d(TAG, "invalid extras");
                return;
            }

            // The callback is raised whether or not the activity is visible, but only when Init
            // has run in this process.
            if (instance != null && instance.callbackHandler != null)
                instance.callbackHandler.RaiseLocalNotificationReceived(id, strEventData);

            // While the activity is in the foreground the callback alone handles the event, and no
            // system notification is posted.
            if ((instance != null) && instance._isActivityVisible)
                return;

            Log.d( TAG, "OnReceive has no visible application" );

            Intent appIntent = new Intent(context, ExtendedUnityPlayerActivity.class);
            // All tap intents share request code 0, so this id-specific data makes each intent
            // distinct and keeps FLAG_UPDATE_CURRENT from overwriting another notification's
            // extras.
            Uri data = new Uri.Builder().appendQueryParameter("id", Integer.toString(id)).build();
            appIntent.setData(data);

            Log.d(TAG, String.format("Has extra options: id = %d, eventData = %s", id, strEventData));
            appIntent.putExtra(INTENT_EXTRA_NOTIFID, id);
            appIntent.putExtra(INTENT_EXTRA_NOTIFEVENTDATA, strEventData);
            PendingIntent pendingAppIntent = PendingIntent.getActivity(context, 0, appIntent, AddImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(com.solrarel.DeadAheadTactics.gplay.R.drawable.ic_notification)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                    .setContentTitle(strAppName)
                    .setContentText(strText)
                    .setTicker(strText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingAppIntent)
                    .build();

            Log.d( TAG, "notificationManager.notify" );

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with the same id replaces any notification still shown for that id.
            if (notificationManager != null)
                notificationManager.notify(id, notification);
        }
    }

}
