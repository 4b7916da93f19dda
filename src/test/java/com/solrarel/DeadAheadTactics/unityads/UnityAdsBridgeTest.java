/*
 * Shared Robolectric tests for two Unity Ads bridge classes. Each subclass supplies create(), and
 * every test builds a bridge, drives it through init, isReady and show, and checks the callback
 * strings collected in events. The paused main looper acts as the clock: work the bridge posts to
 * it only runs when a test calls idle, idleFor or runToNextTask. So each assertion sits after
 * exactly the looper progress it needs, and moving a call before or after an idle changes what has
 * happened.
 */
package com.solrarel.DeadAheadTactics.unityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solrarel.dazw.unityLibrary.GPlayActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests both Unity Ads bridges share (the game's scripts create one): each subclass drives its
 * class through Bridge, whose data() reads getCallbackData() during the callback as
 * "event placement info".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityAdsBridgeTest {
    /**
     * Lets one test body drive either bridge class; data() is meant to be called only from inside
     * the callback, because it reads the bridge's current callback data.
     */
    interface Bridge {
        void init(String gameId, boolean testMode, Runnable callbackHandler);
        boolean isReady(String placementId);
        void show(String placementId);
        String getPendingRewardPlacementId();
        String data();
    }

    /**
     * Each call must return a new, uninitialized bridge; the click test builds two in one test to
     * act as a restart.
     */
    abstract Bridge create();

    /**
     * Strings added by the callback in arrival order, one per event, in the "event placement info"
     * form; tests search it with contains and indexOf.
     */
    private final List<String> events = new ArrayList<>();
    private ShadowPausedLooper main;

    @Before
    public void launch() {
        Robolectric.buildActivity(GPlayActivity.class).setup(); // sets UnityPlayer.currentActivity
        // idle() on this looper runs every main-thread task already due, which is how posted
        // bridge callbacks get delivered.
        main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        main.idle();
    }

    private Bridge initialized() {
        // A one-element array lets the lambda refer to the bridge it is handed to, since a local
        // variable cannot be read inside its own initializer.
        Bridge[] bridge = {create()};
        bridge[0].init("1234567", true, () -> events.add(bridge[0].data()));
        return bridge[0];
    }

    private Bridge readyFor(String placementId) {
        Bridge bridge = initialized();
        // Asking once starts loading the placement, and idle lets the posted ready callback run,
        // so a later show finds it ready.
        bridge.isReady(placementId);
        main.idle();
        return bridge;
    }

    @Test
    public void initThenAskedPlacementBecomesReady() {
        Bridge bridge = initialized();
        // Readiness is only reported after the looper runs, so the first call is false even right
        // after init.
        assertFalse(bridge.isReady("rewardedVideo"));
        main.idle();
        assertTrue(bridge.isReady("rewardedVideo"));
        // Empty info shows as the trailing space: event AdsReady, placement rewardedVideo, info
        // empty gives "AdsReady rewardedVideo ".
        assertTrue(events.toString(), events.contains("AdsReady rewardedVideo "));
    }

    @Test
    public void showStartsThenFinishesCompleted() {
        Bridge bridge = readyFor("video");
        events.clear();
        bridge.show("video");
        main.idleFor(Duration.ofMinutes(1)); // the ad plays to its end
        // indexOf gives -1 for a missing string, so start >= 0 together with finish > start
        // demands both events, with the start first.
        int start = events.indexOf("AdsStart video "), finish = events.indexOf("AdsFinish video COMPLETED");
        assertTrue(events.toString(), start >= 0 && finish > start);
    }

    @Test
    public void clickIsKeptInPreferencesAndReadBackOnce() {
        Bridge bridge = readyFor("rewardedVideo");
        bridge.show("rewardedVideo");
        main.idle(); // the ad starts
        main.runToNextTask(); // its end card is tapped; the process ends before it finishes
        assertTrue(events.toString(), events.contains("AdsClick rewardedVideo "));
        SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences("AdsPrefs", Context.MODE_PRIVATE);
        // The click is stored under this key so the reward can still be granted after the process
        // ends before the finish event.
        assertEquals("rewardedVideo", prefs.getString("pendingRewardPlacementId", null));

        // A new bridge on the same activity plays the restarted game and reads the key left
        // behind.
        Bridge restarted = initialized();
        assertEquals("rewardedVideo", restarted.getPendingRewardPlacementId());
        // A second read returns null: reading clears the stored placement, which the next
        // assertion confirms in the preferences.
        assertNull(restarted.getPendingRewardPlacementId());
        assertFalse(prefs.contains("pendingRewardPlacementId"));
    }

    @Test
    public void showOfAPlacementNotReadyReportsTheErrorMessage() {
        Bridge bridge = initialized();
        main.idle();
        bridge.show("interstitial");
        main.idle();
        // The whole string is compared, so the message text and where it falls among the three
        // fields must stay as they are.
        assertTrue(events.toString(), events.contains("AdsError Placement interstitial is not ready "));
    }
}
