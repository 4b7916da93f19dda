/*
 * Forwards a message that reaches an activity as a new intent to MessageForwardingService, then
 * makes that intent the activity's current one.
 */
package com.solrarel.dazw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;

public class DazwFirebase {
  private static final String TAG = DazwFirebase.class.getSimpleName();

  public static void onNewIntent(Activity activity, Intent intent) {
    Log.d(TAG, "onNewIntent");
    Bundle extras = intent.getExtras();
    if (extras != null) {
      String messageID = extras.getString("google.message_id");

      String messageKey = extras.containsKey("google.message_id") ? "google.message_id" : "message_id";
      String messageKeyValue = extras.getString(messageKey);

      // Forwarding needs a non-null "google.message_id" extra. The forwarded copy carries the
      // RECEIVE action plus the original extras and data.
      if (messageID != null && messageKeyValue != null) {
        Intent fwdService = new Intent(activity, MessageForwardingService.class);
        fwdService.setAction("com.google.android.c2dm.intent.RECEIVE");

        fwdService.putExtras(intent);
        fwdService.setData(intent.getData());
        Log.d(TAG, "onNewIntent MessageForwardingService.enqueueWork");
        MessageForwardingService.enqueueWork(activity, fwdService);
      }
      // Only intents with extras replace the activity's intent, so getIntent returns this one
      // afterwards.
      activity.setIntent(intent);
    }
  }
}
