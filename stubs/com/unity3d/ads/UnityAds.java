// Stand-in for the Unity Ads 3.x SDK (the ad service is not rebuilt; no network, no ad views).
// After initialize, each placement the game asks for loads and becomes ready; show plays it (start,
// a tap on its end card as the click, finish COMPLETED) and loads it again. The listener hears each
// event on the main looper, as from the SDK; an extended listener also hears clicks and placement
// state changes. Each initialize starts a new session with its own listener and placements.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

public final class UnityAds {
    public enum FinishState { COMPLETED }

    public enum PlacementState { NOT_AVAILABLE, WAITING, READY }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static final String TAG = "UnityAds";
    /** How long the stand-in's ad video plays and its end card stays, in milliseconds. */
    private static final long VIDEO_MS = 30000, END_CARD_MS = 5000;
    private static boolean debugMode;
    private static Session session;

    private static final class Session {
        final Handler main = new Handler(Looper.getMainLooper());
        final IUnityAdsListener listener;
        final Map<String, PlacementState> placements = new HashMap<>();
        boolean initialized;

        Session(IUnityAdsListener listener) {
            this.listener = listener;
        }

        /** Runs an event on the main looper, as the SDK delivers them. */
        void tell(String event, Runnable call) {
            main.post(() -> {
                if (debugMode) Log.d(TAG, event);
                call.run();
            });
        }

        void setState(String placementId, PlacementState state) {
            PlacementState old = placements.put(placementId, state);
            PlacementState was = old == null ? PlacementState.NOT_AVAILABLE : old;
            if (listener instanceof IUnityAdsExtendedListener)
                tell(placementId + ": " + was + " -> " + state, () -> ((IUnityAdsExtendedListener) listener)
                        .onUnityAdsPlacementStateChanged(placementId, was, state));
            if (state == PlacementState.READY)
                tell(placementId + " ready", () -> listener.onUnityAdsReady(placementId));
        }

        /** Waiting now, ready on a later turn of the main looper (after initialize has finished). */
        void load(String placementId) {
            setState(placementId, PlacementState.WAITING);
            main.post(() -> setState(placementId, PlacementState.READY));
        }

        void error(UnityAdsError error, String message) {
            tell("error " + error + ": " + message, () -> listener.onUnityAdsError(error, message));
        }
    }

    private UnityAds() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        Session s = new Session(listener);
        session = s;
        s.tell("initialized game " + gameId + (testMode ? " in test mode" : ""), () -> s.initialized = true);
    }

    /** A placement asked for the first time starts loading. */
    public static boolean isReady(String placementId) {
        Session s = session;
        if (s == null) return false;
        if (!s.placements.containsKey(placementId)) s.load(placementId);
        return s.placements.get(placementId) == PlacementState.READY;
    }

    public static void show(Activity activity, String placementId) {
        Session s = session;
        if (s == null) {
            Log.e(TAG, "show " + placementId + " before initialize: no listener to tell");
        } else if (!s.initialized) {
            s.error(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
        } else if (s.placements.get(placementId) != PlacementState.READY) {
            s.error(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
        } else {
            s.setState(placementId, PlacementState.WAITING);
            s.tell(placementId + " start", () -> s.listener.onUnityAdsStart(placementId));
            s.main.postDelayed(() -> {
                if (s.listener instanceof IUnityAdsExtendedListener)
                    s.tell(placementId + " click", () -> ((IUnityAdsExtendedListener) s.listener).onUnityAdsClick(placementId));
                s.main.postDelayed(() -> {
                    s.tell(placementId + " finish", () -> s.listener.onUnityAdsFinish(placementId, FinishState.COMPLETED));
                    s.main.post(() -> s.setState(placementId, PlacementState.READY));
                }, END_CARD_MS);
            }, VIDEO_MS);
        }
    }
}
