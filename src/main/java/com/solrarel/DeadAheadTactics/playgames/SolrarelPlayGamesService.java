/*
 * Wraps one GoogleApiClient that connects to Google Play Games through Unity's current activity
 * and reports sign-in outcomes to a PlayGamesCallbackHandler. init builds the client once and
 * connects. GPSCallbackHandler then does one of three things: it signs in silently, it opens the
 * sign-in screen, or it reports failure. OnSignedInCallback turns a sign-in result into
 * OnConnected with an ID token, or into OnConnectionFailed. Both nested handlers read and change
 * the service's package-visible fields directly. The host activity's onStart, onStop and
 * onActivityResult calls must be forwarded here so the client reconnects after a past success,
 * disconnects when stopped and receives the sign-in screen's result.
 */
package com.solrarel.DeadAheadTactics.playgames;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class SolrarelPlayGamesService {

    private static final String TAG = "solrarel play games";

    /**
     * Created lazily by Instance(); the private constructor leaves that as the only way to get an
     * instance.
     */
    private static SolrarelPlayGamesService mInstance = null;

    /**
     * Set after a successful sign-in and cleared by logout; onStart reconnects only while it is
     * true.
     */
    boolean mOnceConnected;

    /**
     * Stays null until init passes the Play Services check; isConnected and connect treat null as
     * not connected.
     */
    GoogleApiClient mClient;

    // Callbacks
    private GPSCallbackHandler mGPSCallbackHandler;
    private OnSignedInCallback mSignedInCallback;
    /**
     * Receives every outcome and is replaced on each init call, so later reports go to the newest
     * handler.
     */
    PlayGamesCallbackHandler mPlayGamesCallbackHandler;


    // True if we can open "sign in" window (if not silent sign in failed)
    boolean mLoginAnyway;

    /**
     * Request code for the sign-in screen; onActivityResult uses it to recognise that activity's
     * result.
     */
    private final int RC_SIGN_IN = 12421;

    /**
     * Guards client creation, connecting and disconnecting; Java monitors are reentrant, so logout
     * can call disconnect while it already holds this lock.
     */
    private Object Lock = new Object();

    private SolrarelPlayGamesService()
    {
    }

    /**
     * Fields are reset explicitly only on first creation; later calls return the same object.
     */
    public static SolrarelPlayGamesService Instance() {
        if (mInstance == null) {
            Log.d(TAG, "Create SolrarelPlayGamesService instance");
            mInstance = new SolrarelPlayGamesService();
            mInstance.mClient = null;
            mInstance.mGPSCallbackHandler = null;
            mInstance.mSignedInCallback = null;
            mInstance.mPlayGamesCallbackHandler = null;
            mInstance.mOnceConnected = false;
            mInstance.mLoginAnyway = false;
        }
        return mInstance;
    }


    final void connect() {
        synchronized (Lock) {
            // Skips when there is no client, or when it is already connected or connecting. With
            // SIGN_IN_MODE_OPTIONAL the client can connect without a signed-in account, which is
            // why onConnected checks whether Games.API really connected.
            if (mClient != null && !isConnected() && !mClient.isConnecting()) {
                Log.d(TAG, String.format("connect SolrarelPlayGamesService"));
                mClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            }
        }
    }

    final void disconnect() {
        Log.d(TAG, "Disconnect SolrarelPlayGamesService");
        synchronized (Lock) {
            if (isConnected()) {
                // The handler is told before the client disconnects; when not connected, nothing
                // is reported.
                mPlayGamesCallbackHandler.OnDisconnect();
                mClient.disconnect();
            }
        }
    }

    /**
     * Needs mClient and mSignedInCallback from init. A result that is available at once is
     * delivered synchronously on the calling thread; otherwise the same callback runs when the
     * result arrives.
     */
    final void silentSignIn() {
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mClient);
        if (opr.isDone()) {
            mSignedInCallback.onResult(opr.get());
        } else {
            opr.setResultCallback(mSignedInCallback);
        }
    }

    public Player getCurrentPlayer() {
        Log.d(TAG, "Get current player");
        synchronized (Lock) {
            // Returns null instead of querying the Games API when not connected.
            if (!isConnected()) return null;
            return Games.Players.getCurrentPlayer(mClient);
        }
    }

        public void init(final PlayGamesCallbackHandler callbackHandler, final String serverClientId,
                     boolean loginAnyway) {

        Log.d(TAG, "Init SolrarelPlayGamesService.");

        synchronized (Lock) {
            mLoginAnyway = loginAnyway;
            mPlayGamesCallbackHandler = callbackHandler;

            // Already initialized: just reconnect with the existing client, reporting to the new handler
            if (mClient != null) {
                // run() is called directly, so connect executes on the current thread while Lock
                // is held; because the lock is reentrant, connect's own synchronized block does
                // not wait.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                }).run();
                return;
            }

            Log.d(TAG, "Init. Creating callbacks");
            // Created before the availability check, so a retry through the success listener below
            // recreates them.
            mGPSCallbackHandler = new GPSCallbackHandler(this);
            mSignedInCallback = new OnSignedInCallback(this);

            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity) !=
                    ConnectionResult.SUCCESS) {
                Log.d(TAG, "Init. isGooglePlayServicesAvailable failed");
                // Only an interactive login asks the user to install or update Play Services;
                // otherwise init returns with no client and no handler callback.
                if (loginAnyway) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Task<Void> result = GoogleApiAvailability.getInstance().
                                    makeGooglePlayServicesAvailable(UnityPlayer.currentActivity);
                            result.addOnSuccessListener(new OnSuccessListener<Void>() {
                                public void onSuccess(Void result) {
                                    // Retries with the same handler and client ID but the current
                                    // mLoginAnyway; since mClient is still null, the full setup
                                    // runs.
                                    init(callbackHandler, serverClientId, mLoginAnyway);
                                }
                            });
                        }
                    });
                }
                return;
            }

            // requestIdToken with the server client ID makes the signed-in account carry the ID
            // token later passed to OnConnected.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions
                    .DEFAULT_GAMES_SIGN_IN)
                    .requestScopes(Games.SCOPE_GAMES)
                    .requestIdToken(serverClientId)
                    .build();

            Log.d(TAG, "Init. Creating api client");
            mClient = new GoogleApiClient.Builder(UnityPlayer.currentActivity).
                    addConnectionCallbacks(mGPSCallbackHandler).
                    addOnConnectionFailedListener(mGPSCallbackHandler).
                    addApi(Auth.GOOGLE_SIGN_IN_API, gso).
                    addApi(Games.API).
                    addScope(Games.SCOPE_GAMES).
                    build();
        }

        // Called outside the lock, but connect takes it itself.
        connect();
    }

    public boolean isConnected() {
        return mClient == null ? false : mClient.isConnected();
    }


    public void logout() {
        Log.d(TAG, "Logout SolrarelPlayGamesService");
        synchronized (Lock) {
            if (isConnected()) {
                // Signs out of both Games and Google sign-in and clears mOnceConnected so onStart
                // will not reconnect; disconnect then fires OnDisconnect.
                Games.signOut(mClient);
                Auth.GoogleSignInApi.signOut(mClient);
                mOnceConnected = false;
                disconnect();
            }
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns true only for the sign-in request, so the host can route other results
        // elsewhere.
        if (requestCode == RC_SIGN_IN) {
            mSignedInCallback.onResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            return true;
        }
        return false;
    }

    public void onStart() {
        if (mOnceConnected) connect();
    }

    public void onStop() {
        disconnect();
    }

    /**
     * Repeats the silent sign-in so a fresh ID token arrives through OnConnected.
     */
    public void refreshToken() {
        silentSignIn();
    }

    static class GPSCallbackHandler implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        final SolrarelPlayGamesService service;

        GPSCallbackHandler(SolrarelPlayGamesService service) {
            this.service = service;
        }

        public void onConnected(@Nullable Bundle connectionHint) {
            // A connected Games.API means an account is already usable, so silent sign-in fetches
            // the token without any UI.
            if (service.mClient.hasConnectedApi(Games.API)) {
                Log.d(TAG, "onConnected SolrarelPlayGamesService. silent");
                service.silentSignIn();
            } else if (service.mLoginAnyway) {
                Log.d(TAG, "onConnected SolrarelPlayGamesService. ui");
                // The outcome comes back through onActivityResult with RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(service.mClient);
                UnityPlayer.currentActivity.startActivityForResult(signInIntent, service.RC_SIGN_IN);
            } else {
                // With no Games access and no permission to show UI, reports failure and logs out;
                // logout's disconnect then also calls OnDisconnect.
                service.mPlayGamesCallbackHandler.OnConnectionFailed();
                service.logout();
            }
        }

        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended SolrarelPlayGamesService");
            // disconnect notifies OnDisconnect only if the client still reports connected.
            service.disconnect();
        }

        public void onConnectionFailed(@NonNull final ConnectionResult result) {
            Log.d(TAG, "onConnectionFailed SolrarelPlayGamesService");

            // The notification is posted on the UI thread, while the failure goes to the handler
            // on the calling thread and the client is not disconnected.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoogleApiAvailability.getInstance().showErrorNotification(UnityPlayer.currentActivity, result);
                }
            });

            service.mPlayGamesCallbackHandler.OnConnectionFailed();
        }
    }

    static class OnSignedInCallback implements ResultCallback<GoogleSignInResult> {
        final SolrarelPlayGamesService service;

        OnSignedInCallback(SolrarelPlayGamesService service) {
            this.service = service;
        }

        @Override
        public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
            Log.d(TAG, "OnSignedInCallback. onResult");
            // Both failure branches report OnConnectionFailed and then disconnect, which adds
            // OnDisconnect when the client is still connected.
            if (googleSignInResult == null) {
                Log.e(TAG, "OnSignedInCallback. onResult. googleSignInResult is null");
                service.mPlayGamesCallbackHandler.OnConnectionFailed();
                service.disconnect();
            } else if (googleSignInResult.isSuccess()) {
                // Records a successful sign-in so later onStart calls reconnect.
                service.mOnceConnected = true;
                GoogleSignInAccount acct = googleSignInResult.getSignInAccount();
                service.mPlayGamesCallbackHandler.OnConnected(acct.getIdToken());
            } else {
                // Log the failure status from googleSignInResult
                Log.e(TAG, googleSignInResult.getStatus().getStatusCode() + ":" + googleSignInResult.getStatus().getStatusMessage());
                service.mPlayGamesCallbackHandler.OnConnectionFailed();
                service.disconnect();
            }
        }
    }
}
