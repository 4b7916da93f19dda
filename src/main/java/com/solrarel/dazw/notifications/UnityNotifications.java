/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast reaches
 * the nested receiver. schedule packs id, text, event data and app name into a broadcast intent
 * whose PendingIntent request code is the notification id, so cancel finds it by the same id and
 * rescheduling an id replaces its extras. On receipt the event data goes to the registered
 * handler; if the app is not active, a notification is posted whose tap relaunches the app with
 * the id and event data, which init reads back from the launch intent. It also creates the
 * notification channel and runs the POST_NOTIFICATIONS permission request.
 */
package com.solrarel.dazw.notifications;

import a1.b2.c3;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.solrarel.DeadAheadTactics.android.R;
import com.solrarel.activity.ActivityEvents;

public class UnityNotifications
{
    private static final String TAG = "Solrarel Notifications";
    /**
     * Shared by the channel built in createOrUpdateChannel and the notifications built in the
     * receiver, so both must use this value.
     */
    private static final String CHANNEL_ID = "DAZW";
    private static final String INTENT_EXTRA_NOTIFID = "com.solrarel.deadaheadtactics.notifications.id";
    private static final String INTENT_EXTRA_NOTIFTEXT = "com.solrarel.deadaheadtactics.notifications.text";
    private static final String INTENT_EXTRA_NOTIFEVENTDATA = "com.solrarel.deadaheadtactics.notifications.eventdata";
    private static final String INTENT_EXTRA_NOTIFAPPNAME = "com.solrarel.deadaheadtactics.notifications.appname";
    /**
     * Default for a missing id extra, so an id of -1 counts as absent in init and onReceive.
     */
    private static final int INVALID_NOTIFICATION_ID = -1;

    /**
     * Read directly by the receiver; null when the receiver runs in a process where nothing
     * created it.
     */
    private static UnityNotifications instance = null;

    private INotificationCallbackHandler callbackHandler = null;

    private AlarmManager am;

    private ActivityResultLauncher<String> requestPermissionLauncher;

    private UnityNotifications()
    {
    }

    /**
     * Every PendingIntent in this class passes its flags through here, so none can be altered by
     * whoever fires it.
     */
    static private int addImmutableFlag(int flags)
    {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    static private Activity getActivity()
    {
        return ActivityEvents.getInstance().getCurrentActivity();
    }

    static public UnityNotifications instance()
    {
        if(instance == null)
        {
            instance = new UnityNotifications();
        }
        return instance;
    }

    /**
     * Needs a current activity. When that activity was started by a notification tap, its intent
     * carries the id and event data, which go to handleLocalNotificationOnLaunch.
     */
    public void init(INotificationCallbackHandler callbackHandler)
    {
        Log.d(TAG, "Init");

        Activity activity = getActivity();

        am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        this.callbackHandler = callbackHandler;

        Intent intent = activity.getIntent();
        String eventData = intent.getStringExtra(INTENT_EXTRA_NOTIFEVENTDATA);
        int id = intent.getIntExtra(INTENT_EXTRA_NOTIFID, INVALID_NOTIFICATION_ID);

        if(eventData != null && id != INVALID_NOTIFICATION_ID)
        {
            Log.d(TAG, String.format("Has launch options: id = %d, eventData = %s", id, eventData));
            callbackHandler.handleLocalNotificationOnLaunch(eventData);
        }
    }

    /**
     * Must run while the activity can still register for results, before it is started, and before
     * requestPermissionSinceApi33 uses the launcher.
     */
    public void registerRequestPermissionLauncher(ComponentActivity activity)
    {
        requestPermissionLauncher =
                activity.registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        this::onRequestPermissionResult);
    }

    public boolean hasPermissionSinceApi33()
    {
        return
            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers at once when already granted; otherwise the answer comes later through
     * onRequestPermissionResult.
     */
    public void requestPermissionSinceApi33()
    {
        if (hasPermissionSinceApi33())
        {
            callbackHandler.onPermissionResponseReceived(true);
        }
        else
        {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * FLAG_NO_CREATE yields the existing PendingIntent for this id or null, so cancelling an
     * unscheduled id does nothing; matching uses the receiver component and request code, not the
     * extras.
     */
    public void cancel(int id)
    {
        Log.d(TAG, String.format("Cancel. id = %d", id));
        Intent intent = new Intent(getActivity(), UnityNotificationsReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), id, intent, addImmutableFlag(PendingIntent.FLAG_NO_CREATE));
        if(pi != null)
        {
            am.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * The delay counts from elapsed realtime, so wall-clock changes do not move it, and the wakeup
     * type fires even while the device sleeps; 60000 fires about one minute after this call.
     */
    public void schedule(int id, String appname, String text, int millisToShowNotification, String intentData)
    {
        Log.d(TAG, String.format("Schedule(%d, %s, %s, %d, %s)", id, appname, text, millisToShowNotification, intentData));
        Intent intent = new Intent(getActivity(), UnityNotificationsReceiver.class);
        intent.putExtra(INTENT_EXTRA_NOTIFID, id);
        intent.putExtra(INTENT_EXTRA_NOTIFTEXT, text);
        intent.putExtra(c3.d4(847), intentData);
        intent.putExtra(INTENT_EXTRA_NOTIFAPPNAME, appname);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), id, intent, addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millisToShowNotification, pendingIntent);
    }

    private void onRequestPermissionResult(Boolean isGranted)
    {
        Log.d(TAG, "onRequestPermissionResult isGranted:" + isGranted);
        callbackHandler.onPermissionResponseReceived(isGranted);
    }

    /**
     * Channels exist only from API 26; creating again with the same id updates the visible name.
     */
    public void createOrUpdateChannel(String appname)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = getActivity().getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appname, NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs when an alarm fires, possibly with no activity alive.
     */
    public static class UnityNotificationsReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "OnReceive " + intent);
            String text = intent.getStringExtra(INTENT_EXTRA_NOTIFTEXT);
            int id = intent.getIntExtra(INTENT_EXTRA_NOTIFID, INVALID_NOTIFICATION_ID);
            String eventData = intent.getStringExtra(c3.d4(847));
            String appname = intent.getStringExtra(INTENT_EXTRA_NOTIFAPPNAME);

            // A broadcast missing any required extra is dropped without showing anything.
            if(text == null || id == INVALID_NOTIFICATION_ID || eventData == null)
            {
                Log.d(TAG, "invalid extras");
                return;
            }

            if(instance != null && instance.callbackHandler != null)
                instance.callbackHandler.raiseLocalNotificationReceived(eventData);

            // With the app active only the handler gets the event; with no instance a notification
            // is always posted.
            if(instance != null && ActivityEvents.isApplicationActive())
                return;

            Log.d(TAG, "OnReceive has no visible application");

            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if(mainIntent == null)
                return;

            // A distinct data URI per id keeps each notification's tap intent separate, even
            // though all use request code 0 and FLAG_UPDATE_CURRENT.
            Uri dataUri = new Uri.Builder().appendQueryParameter("id", Integer.toString(id)).build();
            mainIntent.setData(dataUri);

            Log.d(TAG, String.format("Has extra options: id = %d, eventData = %s", id, eventData));

            mainIntent.putExtra(INTENT_EXTRA_NOTIFID, id);
            mainIntent.putExtra(INTENT_EXTRA_NOTIFEVENTDATA, eventData);

            PendingIntent mainPendingIntent = PendingIntent.getActivity(
                context, 0, mainIntent, addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));


            int flags = NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS;
            Notification note = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setDefaults(flags)
                    .setContentTitle(appname)
                    .setContentText(text)
                    .setTicker(text)
                    .setAutoCancel(true)
                    .setContentIntent(mainPendingIntent)
                    .build();

            Log.d(TAG, "notificationManager.notify");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(id, note);
        }
    }
}
