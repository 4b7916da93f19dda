/*
 * Checks that DazwActivity passes a new intent that carries a google.message_id extra on to
 * MessageForwardingService as a RECEIVE intent with the same extras. Intents without that extra
 * are not passed on, and in both cases the new intent becomes the activity's own intent.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.google.firebase.messaging.MessageForwardingService;
import com.solrarel.dazw.unityLibrary.DazwActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DazwFirebaseTest {
    /**
     * A field initializer, so each test gets its own fully set-up activity.
     */
    private final ActivityController<DazwActivity> controller = Robolectric.buildActivity(DazwActivity.class).setup();

    @Test
    public void tappedPushIsForwardedAndBecomesTheActivitysIntent() throws Exception {
        DazwActivity activity = controller.get();
        Intent tapped = new Intent(activity, DazwActivity.class)
                .putExtra("google.message_id", "0:1700000000%abc").putExtra("reward", "gems");
        controller.newIntent(tapped);

        Intent forwarded = MessageForwardingService.getLastMessage(activity);
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("0:1700000000%abc", forwarded.getStringExtra("google.message_id"));
        assertEquals("gems", forwarded.getStringExtra("reward"));
        // assertSame: the very object passed to newIntent, not an equal copy, must come back from
        // getIntent().
        assertSame(tapped, activity.getIntent());
    }

    @Test
    public void intentWithoutGoogleMessageIdIsNotForwarded() throws Exception {
        DazwActivity activity = controller.get();
        // Only the exact key google.message_id triggers forwarding; message_id alone does not.
        Intent other = new Intent(activity, DazwActivity.class).putExtra("message_id", "0:99");
        controller.newIntent(other);

        assertNull(MessageForwardingService.getLastMessage(activity));
        assertSame(other, activity.getIntent());
    }
}
