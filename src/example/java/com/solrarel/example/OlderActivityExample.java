package com.solrarel.example;

import android.app.Activity;

import com.solrarel.DeadAheadTactics.ExtendedUnityPlayerActivity;
import com.solrarel.DeadAheadTactics.playgames.PlayGamesCallbackHandler;
import com.solrarel.DeadAheadTactics.playgames.SolrarelPlayGamesService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The older generation: its host activity starts, the scripts sign in to Play Games (v1) through
 * it (the sign-in screen's answer comes back to the activity), refresh the token and log out.
 */
class OlderActivityExample {
    static void run(Activity launcher) throws Exception {
        ExtendedUnityPlayerActivity activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).setup().get();
        Example.print("older host active: " + ExtendedUnityPlayerActivity.IsApplicationActive());
        SolrarelPlayGamesService service = SolrarelPlayGamesService.Instance();
        PlayGamesCallbackHandler handler = new PlayGamesCallbackHandler() {
            public void OnConnected(String idToken) { Example.print("older OnConnected " + idToken); }
            public void OnConnectionFailed() { Example.print("older OnConnectionFailed"); }
            public void OnDisconnect() { Example.print("older OnDisconnect"); }
        };
        // The account signed in above connects silently; after a logout the sign-in screen opens.
        service.init(handler, "server.apps.example", true);
        Example.settle(activity);
        service.logout();
        service.init(handler, "server.apps.example", true);
        Example.settle(activity);
        ShadowActivity.IntentForResult signIn;
        do signIn = shadowOf(activity).getNextStartedActivityForResult();
        while (signIn.requestCode != 12421);
        Example.print("sign-in screen " + signIn.intent.getAction() + " for request " + signIn.requestCode);
        // The player picks the account: the screen answers with its intent.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        Example.print("older player " + service.getCurrentPlayer().getDisplayName());
        service.refreshToken();
        service.logout();
    }
}
