/*
 * Receives Firebase Cloud Messaging messages and token updates, logs their contents, and hands
 * each one to DAZWHelpshift before the base class handles it.
 */
package com.solrarel.dazw;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrarel.dazw.helpshift.DAZWHelpshift;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, String.format("onMessageReceived from:%s messageID:%s messageType:%s senderId:%s to:%s", message.getFrom(), message.getMessageId(), message.getMessageType(), message.getSenderId(), message.getTo()));

        Map<String, String> data = message.getData();
        // Each data pair is logged with its value; a message with no data logs nothing here.
        for (String key : data.keySet()) {
            Log.d(TAG, String.format("data key:%s value:%s", key, data.get(key)));
        }

        // Only messages with a notification part have a title and body to log.
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            Log.d(TAG, "notification title:" + notification.getTitle() + " body:" + notification.getBody());
        }

        // DAZWHelpshift gets the service itself as its context, along with the message.
        DAZWHelpshift.getInstance().onFCMMessageReceived(this, message);

        super.onMessageReceived(message);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken");

        // Each new token the platform issues is passed on here.
        DAZWHelpshift.getInstance().onNewFCMToken(token);

        super.onNewToken(token);
    }
}
