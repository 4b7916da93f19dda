/*
 * Connects Google Play Games sign-in, player lookup and achievements to a native callback through
 * one lazily created instance. init must run once before any sign-in call, because it builds the
 * sign-in and players clients from the current activity. Sign-in runs silently on resume and
 * login, or interactively, and both paths go through handlePlayGamesAuthenticationResult to a
 * current-player fetch. That fetch sets mIsLoggedIn and reports a connection, while any failure
 * clears it and reports a disconnection. Achievement calls do nothing until mIsLoggedIn is true,
 * and connect, disconnect and auth-code results are posted to the SingleThreadExecutor background
 * thread.
 */
package com.solrarel.androidlibs.googleplayservices;

import a1.b2.c3;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.solrarel.activity.ActivityEvents;
import com.solrarel.activity.SingleThreadExecutor;

public class SolrarelPlayGamesService {
    private static final String TAG = "SolrarelGPG";

    private static SolrarelPlayGamesService mInstance;

    /**
     * Request code passed with the achievements intent; nothing in this class reads the activity
     * result.
     */
    private static final int RC_ACHIEVEMENT_UI = 52422;

    /**
     * Set by init and never cleared, so onResume skips silent sign-in until init has run and a
     * second init throws.
     */
    private boolean mDidInit = false;

    private GamesSignInClient mGamesSignInClient;
    private PlayersClient mPlayersClient;

    /**
     * Set only after a current player is fetched; cleared on any authentication or player failure
     * and by shutdown. Gates every achievement method.
     */
    private boolean mIsLoggedIn;

    /**
     * Read on the background executor thread and on task listener threads while shutdown may null
     * it; each reader copies it to a local before the null check.
     */
    private volatile IPlayGamesCallback mNativeCallback;

    private SolrarelPlayGamesService(){

    }

    private void clearLoggedInData(){
        mIsLoggedIn = false;
    }

    /**
     * Resolved from the current activity on each call, unlike the sign-in and players clients,
     * which init creates once.
     */
    private AchievementsClient getAchievementsClient(){
        return PlayGames.getAchievementsClient(getActivity());
    }

    private  Activity getActivity(){
        return ActivityEvents.getInstance().getCurrentActivity();
    }

    /**
     * Returns null for a null exception, so callbacks may receive a null error text.
     */
    private String getError(Exception exception){
        if(null != exception){
            return exception.getMessage();
        }
        return null;
    }

    public static SolrarelPlayGamesService getInstance()
    {
        if (mInstance == null) {
            Log.d(TAG, "getInstance");
            mInstance = new SolrarelPlayGamesService();
        }
        return mInstance;
    }

    private void gotPlayGamesPlayer(Player player){
        Log.d(TAG, "gotPlayGamesPlayer");
        mIsLoggedIn = true;
        raisePlayGamesConnected(player);
    }

    private  void handlePlayGamesAuthenticationResult(String apiName, Task<AuthenticationResult> authResultTask){
        // getResult is reached only when isSuccessful is true, so a failed task is reported here
        // instead of throwing.
        final boolean isAuthenticated = authResultTask.isSuccessful() && authResultTask.getResult().isAuthenticated();

        Log.d(TAG, "signInSilently done, isAuthenticated: " + isAuthenticated);

        if (!isAuthenticated) {
            final Exception exception = authResultTask.getException();
            // A task that succeeded but is not authenticated has no exception, so the disconnect
            // callback gets a null message.
            final String error = exception != null ? exception.getMessage() : null;
            Log.d(TAG, String.format("%s sign in failed: %s", apiName, error));
            onPlayGamesSignInFailed(error);
            return;
        }

        // Authentication alone does not set mIsLoggedIn; the player fetch decides that.
        startGetCurrentPlayGamesPlayerTask();
    }

    private void onAchievementsLoaded(AnnotatedData<AchievementBuffer> annotatedAchievements){
        // Both a null buffer and an empty buffer report count 0 with null arrays.
        final AchievementBuffer buffer = annotatedAchievements.get();
        if(null == buffer){
            Log.d(TAG, "loadAchievements null buffer");
            raiseAchievementsLoaded(new AchievementLoadedInfo(0, null,null));
            return;
        }
        try {
            final int bufferSize = buffer.getCount();
            if(0 == bufferSize){
                Log.d(TAG, "loadAchievements empty buffer");
                raiseAchievementsLoaded(new AchievementLoadedInfo(0, null,null));
            } else {
                Log.d(TAG, "loadAchievements buffer size: " + bufferSize);
                final String[] ids = new String[bufferSize];
                final int[] stepsArray = new int[bufferSize];
                for (int i = 0; i < bufferSize; ++i) {
                    final Achievement achievement = buffer.get(i);
                    ids[i] = achievement.getAchievementId();
                    final int type = achievement.getType();
                    int steps;
                    // Incremental achievements report current steps, and others report 1 if
                    // unlocked and 0 otherwise. An incremental at 3 of 10 gives 3, and a locked
                    // standard achievement gives 0.
                    if (type == Achievement.TYPE_INCREMENTAL) {
                        steps = achievement.getCurrentSteps();
                    } else {
                        steps = (achievement.getState() == Achievement.STATE_UNLOCKED) ? 1 : 0;
                    }

                    stepsArray[i] = steps;
                }
                raiseAchievementsLoaded(new AchievementLoadedInfo(bufferSize, ids,stepsArray));
            }
        } finally {
            // Releases the buffer even if reading an achievement throws.
            buffer.release();
        }
    }

    private void onPlayGamesSignInFailed(String message){
        clearLoggedInData();
        raisePlayGamesDisconnected(message);
    }

    private void raiseAchievementsLoaded(AchievementLoadedInfo info) {
        // Called on the task listener thread, unlike connect and disconnect, which are posted to
        // the background executor.
        final IPlayGamesCallback callback = mNativeCallback;
        if(null != callback){
            callback.OnAchievementsLoaded(info);
        }
    }

    private void raisePlayGamesConnected(Player player){
        Log.d(TAG, "raisePlayGamesConnected");
        // The player is captured by the lambda and read later on the background thread.
        SingleThreadExecutor.getInstance().executeInBackground(() -> raisePlayGamesConnectedThread(player));
    }

    private void raisePlayGamesConnectedThread(Player player){
        final IPlayGamesCallback callback = mNativeCallback;
        if(null == callback) {
            return;
        }
        final String playerId = player.getPlayerId();
        final String displayName = player.getDisplayName();
        Log.d(TAG, String.format("play games connected playerId:'%s' displayName:'%s'", playerId, displayName));
        callback.OnPlayGamesConnected(playerId, displayName);
    }

    private void raisePlayGamesDisconnected(String message) {
        Log.d(TAG, "raisePlayGamesDisconnected");
        SingleThreadExecutor.getInstance().executeInBackground(() -> raisePlayGamesDisconnectedThread(message));
    }

    private void raisePlayGamesDisconnectedThread(String message) {
        Log.d(TAG, "raisePlayGamesDisconnectedThread");
        final IPlayGamesCallback callback = mNativeCallback;
        if(null != callback) {
            callback.OnPlayGamesDisconnected(message);
        }
    }

    private void signInPlayGamesSilently(){
        // The listener is registered with the current activity, so init must already have set
        // mGamesSignInClient.
        mGamesSignInClient.isAuthenticated().addOnCompleteListener(getActivity(),
                task -> handlePlayGamesAuthenticationResult("signInSilently", task));
    }

    private void  startGetCurrentPlayGamesPlayerTask(){
        mPlayersClient.getCurrentPlayer().addOnCompleteListener(getActivity(),
                task -> {
                    // A successful task that yields a null player is treated the same as a failed
                    // one.
                    final Player playGamesPlayer =  task.isSuccessful() ? task.getResult() : null;
                    if(null == playGamesPlayer){
                        final Exception exception = task.getException();
                        final String error = null != exception ? exception.getMessage() : null;
                        // Logs a warning with the error text appended, then reports a
                        // disconnection.
                        Log.w(TAG, c3.d4(664) + error);
                        onPlayGamesSignInFailed(error);
                        return;
                    }

                    gotPlayGamesPlayer(playGamesPlayer);
                });
    }

    public void displayAchievements(){
        // Ignored before login, and no callback fires.
        if(!mIsLoggedIn){
            return;
        }

        getAchievementsClient().getAchievementsIntent()
                .addOnSuccessListener(intent ->
                        getActivity().startActivityForResult(intent, RC_ACHIEVEMENT_UI));
    }

    public void init(IPlayGamesCallback callback){
        Log.d(TAG, "init");
        // A second init throws instead of replacing the callback and clients.
        if(mDidInit){
            throw new RuntimeException("mDidInit");
        }
        mDidInit = true;
        mNativeCallback = callback;
        // A current activity is required here, and the clients built from it are kept for the life
        // of the instance.
        final Activity activity = getActivity();
        mGamesSignInClient = PlayGames.getGamesSignInClient(activity);
        mPlayersClient = PlayGames.getPlayersClient(activity);
    }

    public void loadAchievements(boolean forceReload){
        if(!mIsLoggedIn){
            return;
        }

        // forceReload is passed straight through; false allows cached data.
        getAchievementsClient().load(forceReload).addOnCompleteListener(getActivity(), task -> {
            // A failed load is reported as an empty result with count 0 and null arrays, the same
            // shape as having no achievements.
            if(!task.isSuccessful()){
                Log.d(TAG, "loadAchievements task failed");
                raiseAchievementsLoaded(new AchievementLoadedInfo(0, null,null));
                return;
            }

            onAchievementsLoaded(task.getResult());
        });
    }

    public void loginPlayGamesWithUI(){
        Log.d(TAG, "loginPlayGamesWithUI");
        // Shows the interactive sign-in flow; its result goes through the same handler as silent
        // sign-in, tagged "signIn" in logs.
        mGamesSignInClient.signIn().addOnCompleteListener(getActivity(), task -> handlePlayGamesAuthenticationResult("signIn", task));
    }

    public void loginPlayGamesWithoutUI(){
        Log.d(TAG, "loginPlayGamesWithoutUI");
        signInPlayGamesSilently();
    }

    /**
     * Activity events
     * */
    public void onResume(){
        // Every resume checks authentication again, so a connected or disconnected callback can
        // fire on each resume.
        if(!mDidInit) { return; }
        Log.d(TAG, "onResume");
        signInPlayGamesSilently();
    }

    public void requestServerSideAccess(String serverClientId){
        // The false argument means a refresh token is not forced.
        mGamesSignInClient.requestServerSideAccess(serverClientId, false)
                .addOnCompleteListener(getActivity(), task -> {
                    if(task.isSuccessful()) {
                        final String authCode = task.getResult();
                        Log.d(TAG, "authCode received");
                        // The callback is read on the background thread, so a shutdown before this
                        // runs drops the auth code.
                        SingleThreadExecutor.getInstance().executeInBackground(()->{
                            final IPlayGamesCallback callback = mNativeCallback;
                            if(null != callback) {
                                callback.OnRequestServerSideAccessComplete(authCode, null);
                            }
                        });
                    } else {
                        // error may be null when the task failed without an exception.
                        final String error = getError(task.getException());
                        Log.w(TAG, String.format("requestServerSideAccess failed: '%s'", error));
                        SingleThreadExecutor.getInstance().executeInBackground(()->{
                            final IPlayGamesCallback callback = mNativeCallback;
                            if(null != callback) {
                                callback.OnRequestServerSideAccessComplete(null, error);
                            }
                        });
                    }
                });
    }

    public void setAchievementSteps(String achievementId, int steps){
        if(!mIsLoggedIn){
            return;
        }
        // The returned task is not observed, so failures never reach the callback.
        getAchievementsClient().setSteps(achievementId, steps);
    }

    /**
     * Clearing the callback first means pending background deliveries find none. mDidInit stays
     * true, so init cannot run again and onResume still signs in silently.
     */
    public void shutdown(){
        mNativeCallback = null;
        clearLoggedInData();
    }

    public void unlockAchievement(String achievementId){
        if(!mIsLoggedIn){
            return;
        }
        // As with setSteps, the result of unlock is not observed.
        getAchievementsClient().unlock(achievementId);
    }

    /**
     * Holds loaded achievement state, where ids[i] pairs with stepsArray[i]. When count is 0 both
     * arrays are null; otherwise count equals their length.
     */
    public static class AchievementLoadedInfo{
        private final int count;
        private final String[] ids;
        private final int[] stepsArray;

        AchievementLoadedInfo(int count, String[] ids, int[] stepsArray){
            this.count = count;
            this.ids = ids;
            this.stepsArray = stepsArray;
        }

        public int getCount(){
            return count;
        }

        public String[] getIds(){
            return ids;
        }

        public int[] getStepsArray(){
            return stepsArray;
        }
    }
}
