/*
 * Receives Firebase messages and dispatches on the origin entry of the data map. A message whose
 * origin equals helpshift goes to the Helpshift Unity plugin with the full data map. Every other
 * message, including one with no origin, goes to the base Firebase service.
 */
package com.solrarel.DeadAheadTactics;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(
            TAG,
            String.format( "onMessageReceived from '%s'", message.getFrom() )
        );

        Map<String, String> extras = message.getData();
        String origin = extras.get( "origin" );

        if ( origin != null && origin.equals( "helpshift" ) ) {
            Log.d( TAG, "Helpshift Notification received" );
            HelpshiftUnity.handlePush( this, extras );
        }
        else {
            Log.d( TAG, "Notification from non-helpshift service" );
            super.onMessageReceived( message );
        }
    }
}
