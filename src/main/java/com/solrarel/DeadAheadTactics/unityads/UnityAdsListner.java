/*
 * Wraps the Unity Ads SDK for a Unity game. init starts the SDK with this object as its listener
 * and stores a caller-supplied Runnable. Each SDK event is packed into a record and passed to that
 * Runnable, which reads the record back through getCallbackData while the lock is held. A
 * placement id that was clicked but not yet started or finished is kept in memory and in
 * SharedPreferences, so init restores it after a restart, and getPendingRewardPlacementId reads
 * and clears it.
 */
package com.solrarel.DeadAheadTactics.unityads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.player.UnityPlayer;

public class UnityAdsListner implements IUnityAdsListener, IUnityAdsExtendedListener {
  /**
   * Holds one event: its action name, its placement id and extra text, which is the finish state
   * or else empty.
   */
  private class CallBackData
  {
    public CallBackData(String action, String placementId, String info) {
      this.CallbackAction = action;
      this.CallbackPlacementId = placementId;
      this.CallbackInfo = info;
    }

    String CallbackAction;
    String CallbackPlacementId;
    String CallbackInfo;
  }
  private Runnable callbackHandler;
  /**
   * Static, so all instances share one lock and only one event is handed out at a time.
   */
  private static final Object sync = new Object();
  private CallBackData lastCallbackData;
  private void sendCallback(String action, String placementId) {
    sendCallback(action, placementId, "");
  }
  /**
   * The record is visible through getCallbackData only while callbackHandler runs and is null
   * again afterwards, so the handler must read it before returning. A second event waits on the
   * lock until the first handler returns.
   */
  private void sendCallback(String action, String placementId, String info) {
    synchronized (sync) {
      lastCallbackData = new CallBackData(action, placementId, info);
      callbackHandler.run();
      lastCallbackData = null;
    }
  }

  private final String TAG = "com.solrarel.daq";
  private final String ADS_PREFS_NAME = "AdsPrefs";
  private final String SharedPreferencesPendingRewardKey = "pendingRewardPlacementId";
  private SharedPreferences mSharedPreferences = null;
  private String mPendingRewardPlacementId = null;

  /**
   * Returns null outside a running callback.
   */
  public CallBackData getCallbackData() {
    return lastCallbackData;
  }

  /**
   * Read-once: a second call returns null until another click stores a new id. init must have run
   * first, since it sets mSharedPreferences.
   */
  public String getPendingRewardPlacementId() {

    String placementId = mPendingRewardPlacementId;
    mPendingRewardPlacementId = null;
    mSharedPreferences.edit().remove(SharedPreferencesPendingRewardKey).apply(); // remove it
    return placementId;
  }

  public void init(String gameID, boolean testMode, Runnable callbackHandler) {

    mSharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(
            ADS_PREFS_NAME, Context.MODE_PRIVATE);
    // Restores a pending id saved before the process ended, so an unfinished click can still be
    // reported.
    mPendingRewardPlacementId = mSharedPreferences.getString(SharedPreferencesPendingRewardKey, null);

    // Every listener method goes through sendCallback, which runs this handler, so it is stored
    // before the SDK is started.
    this.callbackHandler = callbackHandler;
    UnityAds.setDebugMode(testMode);
    UnityAds.initialize(UnityPlayer.currentActivity, gameID, this, testMode);
  }

  public boolean isReady(String placementId) {
    return UnityAds.isReady(placementId);
  }

  public void show(String placementId) {
    UnityAds.show(UnityPlayer.currentActivity, placementId);
  }

  @Override
  public void onUnityAdsClick(String placementId) {
    // A click marks this placement as pending, both in memory and in preferences.
    mPendingRewardPlacementId = placementId;
    mSharedPreferences.edit().putString(SharedPreferencesPendingRewardKey, placementId).apply();
    sendCallback("AdsClick", placementId);
    Log.d(TAG, "UnityAds click " + placementId );
  }

  @Override
  public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
    // The message goes in the placement field. The error kind appears only in the log.
    sendCallback("AdsError", message);
    Log.d(TAG, "UnityAds error " + unityAdsError.toString() + message);
  }

  @Override
  public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
    // Finish clears the pending id before the event goes out, so a handler that asks for it gets
    // null.
    mPendingRewardPlacementId = null;
    mSharedPreferences.edit().remove(SharedPreferencesPendingRewardKey).apply(); // remove it
    // info carries the finish state name, for example COMPLETED or SKIPPED.
    sendCallback("AdsFinish", placementId, finishState.toString());
    Log.d(TAG, "UnityAds finish " + placementId);
  }

  /**
   * Placement state changes send no event.
   */
  @Override
  public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
  }

  @Override
  public void onUnityAdsReady(String placementId) {
    sendCallback("AdsReady", placementId);
    Log.d(TAG, "UnityAds ready " + placementId);
  }

  @Override
  public void onUnityAdsStart(String placementId) {
    // Starting an ad also clears the pending id, as finish does.
    mPendingRewardPlacementId = null;
    mSharedPreferences.edit().remove(SharedPreferencesPendingRewardKey).apply(); // remove it
    sendCallback("AdsStart", placementId);
    Log.d(TAG, "UnityAds start " + placementId);
  }
}
