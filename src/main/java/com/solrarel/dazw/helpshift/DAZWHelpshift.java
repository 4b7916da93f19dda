package com.solrarel.dazw.helpshift;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;

import java.util.Map;

/**
 * The app's Helpshift wrapper: pushes whose data has origin "helpshift" go to Helpshift, and every
 * new FCM token is handed to Helpshift.
 */
public class DAZWHelpshift {
    private static final String TAG = DAZWHelpshift.class.getSimpleName();

    private static DAZWHelpshift mInstance;

    public static synchronized DAZWHelpshift getInstance() {
        if (mInstance == null) {
            mInstance = new DAZWHelpshift();
        }
        return mInstance;
    }

    public void onFCMMessageReceived(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if ("helpshift".equals(data.get("origin"))) {
            Log.d(TAG, "Helpshift Notification received");
            HelpshiftUnity.handlePush(context, data);
        }
    }

    public void onNewFCMToken(String token) {
        Log.d(TAG, "onNewFCMToken");
        HelpshiftUnity.registerPushToken(token);
    }
}
