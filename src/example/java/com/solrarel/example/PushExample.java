/*
 * Exercises push handling by calling the messaging service's callbacks directly. The
 * MESSAGING_EVENT service is found by resolving that intent against this package, built through
 * Robolectric and fed a new token and a data message, and the results are read back through
 * HelpshiftUnity. A tap on a push is then played by giving the running activity a new intent with
 * a google.message_id extra, and MessageForwardingService's last stored message shows what was
 * forwarded.
 */
package com.solrarel.example;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.MessageForwardingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;

import org.robolectric.Robolectric;

import java.util.Map;

/**
 * Push messages: FCM delivers a Helpshift push and a new token to the service the manifest names
 * for MESSAGING_EVENT; then the player taps a push while the game runs.
 */
class PushExample {
    static void run(Activity activity) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
        // resolveService returns null when this package declares no service for the action, and
        // the next line then throws.
        ResolveInfo info = activity.getPackageManager().resolveService(event, 0);
        // Loading the resolved class name means the subclass the manifest declares is the one
        // exercised, cast to the base class to reach its callbacks.
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
        Example.print("MESSAGING_EVENT service " + info.serviceInfo.name);

        service.onNewToken("example-fcm-token");
        Example.print("Helpshift push token " + HelpshiftUnity.getPushToken());
        // The message carries only a data payload, with no notification part.
        service.onMessageReceived(new RemoteMessage.Builder("123@fcm.googleapis.com").setMessageId("hs-1")
                .setData(Map.of("origin", "helpshift", "issue_id", "42", "alert", "New reply")).build());
        Example.print("Helpshift push " + HelpshiftUnity.getLastPush(activity));

        Intent tapped = new Intent(activity, activity.getClass())
                .putExtra("google.message_id", "0:1700000000%example").putExtra("reward", "gems");
        // Delivers the intent as a relaunch of the running activity would; the last print compares
        // references to show whether the activity's current intent became this exact object.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tapped);
        Intent forwarded = MessageForwardingService.getLastMessage(activity);
        Example.print("forwarded " + forwarded.getAction() + " google.message_id=" + forwarded.getStringExtra("google.message_id")
                + " reward=" + forwarded.getStringExtra("reward") + "; activity intent is the tapped one: " + (activity.getIntent() == tapped));
    }
}
