// Stand-in for the Helpshift SDK's Unity bridge (support chat; not served here): it takes the
// pushes and the push token the app hands it and records them; nothing is sent anywhere.
package com.helpshift;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class HelpshiftUnity {
    private static final String TAG = "Helpshift";

    // registerPushToken gets no Context, so the token is kept in memory.
    private static volatile String pushToken;

    private HelpshiftUnity() {
    }

    private static SharedPreferences lastPush(Context context) {
        return context.getApplicationContext().getSharedPreferences("helpshift_last_push", Context.MODE_PRIVATE);
    }

    public static void handlePush(Context context, Map<String, String> data) {
        SharedPreferences.Editor editor = lastPush(context).edit().clear();
        for (Map.Entry<String, String> e : data.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
        Log.d(TAG, "push handled: " + data);
    }

    public static void registerPushToken(String token) {
        pushToken = token;
        Log.d(TAG, "push token registered");
    }

    /** The data of the last push handed in, empty if none. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getLastPush(Context context) {
        return new HashMap<>((Map<String, String>) lastPush(context).getAll());
    }

    /** The last push token handed in, or null. */
    public static String getPushToken() {
        return pushToken;
    }
}
