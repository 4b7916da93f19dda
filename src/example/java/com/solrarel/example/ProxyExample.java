package com.solrarel.example;

import android.app.Activity;
import android.content.Intent;

import com.privonor.android.mobile.ProxyActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Opens the billing SDK's proxy once from the game's activity and prints the listener's calls. */
class ProxyExample {
    static void run(Activity activity) throws Exception {
        ProxyActivity.open(activity, new ProxyActivity.IListener() {
            public void onProxyActivityOpened(Activity proxy) {
                Example.print("onProxyActivityOpened " + proxy.getClass().getSimpleName());
                proxy.finish();
            }

            public void onProxyActivityClosed(ProxyActivity.Result result) {
                Example.print("onProxyActivityClosed " + result);
            }
        });
        // The system starts the activity that open asked for.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(ProxyActivity.class.getName()));
        // The game's activity pauses under the proxy and resumes when the proxy closes.
        ActivityController<?> game = ReflectionHelpers.getField(shadowOf(activity), "controller");
        game.pause();
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
        proxy.pause();
        game.resume();
        proxy.stop().destroy();
        Example.settle(activity);
    }
}
