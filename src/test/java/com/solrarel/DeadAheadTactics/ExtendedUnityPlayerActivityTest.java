/*
 * Robolectric tests of ExtendedUnityPlayerActivity together with the singletons it serves:
 * purchases queried on resume, Play Games sign-in through the activity's result, cross-promo
 * launches and tapped pushes. Before each test, the mInstance fields of three service singletons
 * are nulled by reflection, so no test sees another's state. Game-script callbacks are logged as
 * strings in calls, so each test asserts the exact order and count of events. idle drains the main
 * looper wherever the code under test posts its work there.
 */
package com.solrarel.DeadAheadTactics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.messaging.MessageForwardingService;
import com.solrarel.DeadAheadTactics.billing.IBillingCallbackHandler;
import com.solrarel.DeadAheadTactics.billing.SolrarelIAP;
import com.solrarel.DeadAheadTactics.playgames.PlayGamesCallbackHandler;
import com.solrarel.DeadAheadTactics.playgames.SolrarelPlayGamesService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityPlayerActivityTest {
    private final List<String> calls = new ArrayList<>();
    private ActivityController<ExtendedUnityPlayerActivity> controller;
    private ExtendedUnityPlayerActivity activity;

    /**
     * Default Play Games handler; each sign-in is logged with the token's audience, so a test can
     * check which server client id the token was issued for.
     */
    private final PlayGamesCallbackHandler games = new PlayGamesCallbackHandler() {
        public void OnConnected(String idToken) { calls.add("connected " + audience(idToken)); }
        public void OnConnectionFailed() { calls.add("connection failed"); }
        public void OnDisconnect() { calls.add("disconnect"); }
    };

    private static String audience(String idToken) {
        try {
            // Takes the middle, payload segment of a dot-separated token, base64url-decodes it and
            // returns its aud field; a malformed token fails the test instead of yielding null.
            return new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE))).getString("aud");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void create() throws Exception {
        // Covers both SolrarelPlayGamesService classes and SolrarelIAP, whose accessors would
        // otherwise hand back the object from the previous test.
        for (Class<?> c : new Class<?>[] {SolrarelPlayGamesService.class, SolrarelIAP.class,
                com.solrarel.androidlibs.googleplayservices.SolrarelPlayGamesService.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Only create runs here; each test drives start, resume, pause and stop itself, so it can
        // check state between those steps.
        controller = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).create();
        activity = controller.get();
    }

    @Test
    public void lifecycleTracksVisibilityAndResumeQueriesPurchases() {
        SolrarelIAP.getInstance().init(new IBillingCallbackHandler() {
            public void onPurchase(Purchase p) { calls.add("purchase " + p.getOrderId()); }
            public void onPurchaseFailed(BillingResult e, String sku) { }
            public void onConsumeComplete(boolean success) { }
            public void onSkuReceived(SkuDetails d) { }
        });
        // The looper is drained before the purchase record is written, so only the query that
        // resume triggers can report that purchase, not the query from init.
        idle();
        // Paid while the game was away (test-only record of the billing stand-in).
        activity.getSharedPreferences("play_billing_stand_in", Context.MODE_PRIVATE).edit()
                .putString("purchase:t1", "{\"orderId\":\"GPA.1\",\"productId\":\"gold_small\"}").apply();

        controller.start();
        // Starting the activity alone, before any resume, already counts as active.
        assertTrue(ExtendedUnityPlayerActivity.IsApplicationActive());
        controller.resume();
        idle();
        // Exactly one onPurchase, coming from the resume query.
        assertEquals(Arrays.asList("purchase GPA.1"), calls);
        controller.pause().stop();
        // Stopping the only started activity makes the app inactive again.
        assertFalse(ExtendedUnityPlayerActivity.IsApplicationActive());
    }

    @Test
    public void playGamesSignsInThroughTheActivityResultAndOtherResultsArePassedOn() {
        List<Integer> passedOn = new ArrayList<>();
        // Registered before start, as the activity result API requires; it checks that results for
        // other requests still reach their own launcher after the sign-in handling.
        ActivityResultLauncher<Intent> other = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), r -> passedOn.add(r.getResultCode()));
        controller.start().resume();
        SolrarelPlayGamesService service = SolrarelPlayGamesService.Instance();

        // Nobody signed in and no sign-in screen allowed: the connection fails and is dropped.
        service.init(games, "server.apps.example", false);
        idle();
        // The failure comes first, followed by a disconnect.
        assertEquals(Arrays.asList("connection failed", "disconnect"), calls);
        assertFalse(service.isConnected());

        // Allowed: the sign-in screen opens for request code 12421 and its result signs in, reported
        // to the handler that this second init gives.
        calls.clear();
        service.init(new PlayGamesCallbackHandler() {
            public void OnConnected(String idToken) { calls.add("second: connected " + audience(idToken)); }
            public void OnConnectionFailed() { calls.add("second: connection failed"); }
            public void OnDisconnect() { calls.add("second: disconnect"); }
        }, "server.apps.example", true);
        idle();
        // The sign-in screen was started for a result; answering it with RESULT_OK, and with its
        // own intent as the data, completes the sign-in.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12421, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        // Only the second handler is told, so the second init replaced the first one.
        assertEquals(Arrays.asList("second: connected server.apps.example"), calls);
        assertTrue(service.isConnected());
        assertNotNull(service.getCurrentPlayer());

        other.launch(new Intent("other.SCREEN"));
        // Result code 7 for the other launcher's request is passed on unchanged.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 7, null);
        assertEquals(Arrays.asList(7), passedOn);

        calls.clear();
        // While signed in, refreshToken reports connected again; logout reports a disconnect, and
        // a refresh after that fails.
        service.refreshToken();
        service.logout();
        service.refreshToken();
        assertEquals(Arrays.asList("second: connected server.apps.example", "second: disconnect", "second: connection failed"), calls);
        assertFalse(service.isConnected());
        assertNull(service.getCurrentPlayer());
    }

    @Test
    public void crossPromoLaunchesAnInstalledPackageWithItsSource() {
        // A fake package that is installed and enabled, with one launcher activity, so both the
        // installed check and the lookup of the launch intent find it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

        assertTrue(activity.IsDeadAheadInstalled(info.packageName));
        activity.LaunchDeadAhead(info.packageName, "menu");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());

        // The other side reads the source back from its launch intent.
        ExtendedUnityPlayerActivity other = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class, started).create().get();
        assertEquals("menu", other.GetCrossPromoSource());
        // An activity launched without a source reports an empty string, not null.
        assertEquals("", activity.GetCrossPromoSource());

        assertFalse(activity.IsDeadAheadInstalled("com.example.missing"));
        activity.LaunchDeadAhead("com.example.missing", "menu");
        // Launching a missing package starts nothing and does not throw.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // NativeCrash must end in an Error rather than return.
        assertThrows(Error.class, activity::NativeCrash);
    }

    @Test
    public void tappedPushIsForwardedAndKeptAsTheIntent() {
        // The google.message_id extra marks a tapped FCM message; the intent is forwarded to
        // MessageForwardingService as a RECEIVE action, with its extras kept.
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "0:1").putExtra("reward", "gems");
        controller.newIntent(tap);
        Intent forwarded = shadowOf(activity).getNextStartedService();
        assertEquals(new ComponentName(activity, MessageForwardingService.class), forwarded.getComponent());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("gems", forwarded.getStringExtra("reward"));
        // The activity also adopts the tapped intent, so getIntent returns that same object.
        assertSame(tap, activity.getIntent());

        // A plain message_id extra is not enough: without google.message_id, nothing is forwarded.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("message_id", "0:2"));
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
