/*
 * Bridges Unity Ads SDK events to the game. Each SDK callback is wrapped in a CallBackData that
 * the game reads through getCallbackData while the registered Runnable runs. The placement of a
 * clicked ad is kept in memory and in SharedPreferences as a pending reward. That pending id is
 * cleared when an ad starts or finishes, or when the game reads it. init must run before any
 * callback or pending-reward read, since it loads the preferences, stores the handler and starts
 * the SDK.
 */
package com.solrarel.DeadAheadTactics.unityads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.player.UnityPlayer;

public class UnityAdsListener implements IUnityAdsListener, IUnityAdsExtendedListener {
    private final String TAG = "com.solrarel.daq";
    private final String ADS_PREFS_NAME = "AdsPrefs";
    private final String SharedPreferencesPendingRewardKey = "pendingRewardPlacementId";
    private SharedPreferences mSharedPreferences = null;
    private String mPendingRewardPlacementId = "";
    /**
     * A static lock, so callback delivery is serialized across every instance and lastCallbackData
     * cannot be replaced while a handler runs.
     */
    private static final Object sync = new Object();
    private Runnable callbackHandler;
    private CallBackData lastCallbackData;

    public class CallBackData {
        public String event;
        public String placement;
        public String finishState;

        public CallBackData(String event, String placement, String finishState) {
            this.event = event;
            this.placement = placement;
            this.finishState = finishState;
        }
    }

    private void sendCallback(String event, String placement) {
        sendCallback(event, placement, "");
    }

    /**
     * lastCallbackData is set only for the duration of callbackHandler.run(), so the handler must
     * call getCallbackData synchronously; afterwards it returns null.
     */
    private void sendCallback(String event, String placement, String finishState) {
        synchronized (sync) {
            lastCallbackData = new CallBackData(event, placement, finishState);
            callbackHandler.run();
            lastCallbackData = null;
        }
    }

    public CallBackData getCallbackData() {
        return lastCallbackData;
    }

    /**
     * Read-once: it returns the stored id and clears both the field and the saved preference, so a
     * second call returns null.
     */
    public String getPendingRewardPlacementId() {
        String id = mPendingRewardPlacementId;
        mPendingRewardPlacementId = null;
        mSharedPreferences.edit().remove(SharedPreferencesPendingRewardKey).apply();

        return id;
    }

    public void init(String gameId, boolean testMode, Runnable callbackHandler) {
        mSharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(ADS_PREFS_NAME, Context.MODE_PRIVATE);
        // Restores a click saved before the app restarted, or the empty default when nothing was
        // stored.
        mPendingRewardPlacementId = mSharedPreferences.getString(SharedPreferencesPendingRewardKey, "");
        this.callbackHandler = callbackHandler;
        UnityAds.setDebugMode(testMode);
        UnityAds.initialize(UnityPlayer.currentActivity, gameId, this, testMode);
    }

    public boolean isReady(String placementId) {
        return UnityAds.isReady(placementId);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        sendCallback("AdsReady", placementId);
        Log.d(TAG, "UnityAds ready " + placementId);
    }

    @Override
    public void onUnityAdsClick(String placementId) {
        // Persisted so that a pending reward survives a restart between the click and the next
        // start or finish.
        mPendingRewardPlacementId = placementId;
        mSharedPreferences.edit().putString(SharedPreferencesPendingRewardKey, placementId).apply();
        sendCallback("AdsClick", placementId);
        Log.d(TAG, "UnityAds click " + placementId);
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState,
                                         UnityAds.PlacementState newState) {
        // Only the new state is forwarded, as its enum name in the finishState slot.
        sendCallback("AdsChangedState", placementId, newState.toString());
        Log.d(TAG, "AdsPlacementStateChanged placement = " + placementId + " oldState = " + oldState +
                "; newState = " + newState);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // Error events carry the message in the placement slot, because there is no placement id
        // here.
        sendCallback("AdsError", message);
        Log.d(TAG, "UnityAds error " + error.toString() + message);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        // Starting an ad drops any pending reward.
        mPendingRewardPlacementId = null;
        mSharedPreferences.edit().remove(SharedPreferencesPendingRewardKey).apply();
        sendCallback("AdsStart", placementId);
        Log.d(TAG, "UnityAds start " + placementId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        mPendingRewardPlacementId = null;
        mSharedPreferences.edit().remove(SharedPreferencesPendingRewardKey).apply();
        // finishState is forwarded by its enum name, such as "COMPLETED" or "SKIPPED".
        sendCallback("AdsFinish", placementId, finishState.toString());
        Log.d(TAG, "UnityAds finish " + placementId);
    }

    public void show(String placementId) {
        UnityAds.show(UnityPlayer.currentActivity, placementId);
    }
}
