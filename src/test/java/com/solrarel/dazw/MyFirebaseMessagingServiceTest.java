/*
 * Checks MyFirebaseMessagingService as the manifest registers it. A message whose data has origin
 * helpshift reaches HelpshiftUnity with all its data, a message from another origin does not, and
 * a new token is handed over as the Helpshift push token.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The service the manifest names for FCM's MESSAGING_EVENT, created as the system does. */
    private MyFirebaseMessagingService messagingService() {
        // Resolving the FCM messaging event within the app's own package proves the manifest
        // routes it to this service before the service is created.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), info.serviceInfo.name);
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static RemoteMessage message(Map<String, String> data) {
        // A minimal message: sender, message id and the test's data map.
        return new RemoteMessage.Builder("123@fcm.googleapis.com").setMessageId("m1").setData(data).build();
    }

    @Test
    public void helpshiftPushReachesHelpshiftWithItsData() {
        Map<String, String> data = Map.of("origin", "helpshift", "issue_id", "42", "alert", "New reply");
        messagingService().onMessageReceived(message(data));
        assertEquals(data, HelpshiftUnity.getLastPush(app));
    }

    @Test
    public void pushFromAnotherOriginDoesNotReachHelpshift() {
        messagingService().onMessageReceived(message(Map.of("campaign", "spring")));
        // With no Helpshift push delivered, getLastPush must be empty.
        assertTrue(HelpshiftUnity.getLastPush(app).isEmpty());
    }

    @Test
    public void newTokenReachesHelpshift() {
        messagingService().onNewToken("token-7f3a");
        assertEquals("token-7f3a", HelpshiftUnity.getPushToken());
    }
}
