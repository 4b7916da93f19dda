// Stand-in for the Firebase Unity SDK's MessageForwardingService (the Unity SDK is not served
// here): it takes a tapped push's intent, by enqueueWork or startService, and hands it on to the
// game's side by recording it; nothing is sent anywhere.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.net.URISyntaxException;

public class MessageForwardingService extends Service {
    private static final String TAG = "FIREBASE_MESSAGING";
    private static final String KEY = "last_message";

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("firebase_forwarded_message", Context.MODE_PRIVATE);
    }

    public static void enqueueWork(Context context, Intent intent) {
        prefs(context).edit().putString(KEY, intent.toUri(Intent.URI_INTENT_SCHEME)).apply();
        Log.d(TAG, "message forwarded: " + intent.getExtras());
    }

    /** The last intent handed on, or null. */
    public static Intent getLastMessage(Context context) throws URISyntaxException {
        String uri = prefs(context).getString(KEY, null);
        return uri == null ? null : Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            enqueueWork(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
