/*
 * Signs the user in with Google through the androidx Credential Manager and clears its credential
 * state, reporting each outcome to one callbacks object. A single lazily created instance is set
 * up once by init with the callbacks and a server client id. signIn, refreshIdToken and logout
 * then start asynchronous requests against the activity that is current at that moment. Results
 * arrive on the shared single-thread executor, not on the UI thread. A sign-in response goes
 * through handleCredential, which accepts only a Google ID token credential, while errors are
 * passed on as their message text.
 */
package com.solrarel.androidlibs.googleplayservices.signincredmgr;

import android.app.Activity;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetCustomCredentialOption;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.solrarel.activity.ActivityEvents;
import com.solrarel.activity.SingleThreadExecutor;

import java.util.concurrent.ExecutorService;

public class DazwGoogleSignInCredMgr {
    private static final String TAG = DazwGoogleSignInCredMgr.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept in this static field afterwards; the private
     * constructor leaves this as the only way to get an instance.
     */
    private static DazwGoogleSignInCredMgr mInstance;
    private IDazwGoogleSignInCredMgrCallbacks mCallbacks;
    /**
     * Built on first use from whichever activity is current then, and reused by every later
     * request.
     */
    private CredentialManager mCredentialManager;
    private boolean mDidInit;
    /**
     * Null until init runs; both sign-in modes hand it to the option builder unchanged.
     */
    private String mServerClientId;

    private DazwGoogleSignInCredMgr() {
    }

    private Activity getActivity() {
        return ActivityEvents.getInstance().getCurrentActivity();
    }

    private CredentialManager getCredentialManager() {
        if (mCredentialManager == null) {
            Log.d(TAG, "CredentialManager.create");
            mCredentialManager = CredentialManager.create(getActivity());
        }
        return mCredentialManager;
    }

    public static DazwGoogleSignInCredMgr getInstance() {
        if (mInstance == null) {
            Log.d(TAG, "getInstance");
            mInstance = new DazwGoogleSignInCredMgr();
        }
        return mInstance;
    }

    /**
     * Turns a returned credential into exactly one report. A Google ID token credential yields the
     * token and display name; any other type yields a failure reading "bad credential type: "
     * followed by that type.
     */
    private void handleCredential(Credential credential) {
        String credentialType = credential.getType();
        Log.d(TAG, "credentialType: " + credentialType);

        String error;
        if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credentialType)) {
            // createFrom reads the token fields out of the credential's data bundle.
            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            String idToken = googleIdTokenCredential.getIdToken();
            String displayName = googleIdTokenCredential.getDisplayName();
            Log.d(TAG, String.format("got GoogleIdToken displayName:%s", displayName));
            IDazwGoogleSignInCredMgrCallbacks callbacks = mCallbacks;
            if (callbacks != null) {
                callbacks.OnGoogleCredMgrSignInSuccess(idToken, displayName);
            }
            return;
        }

        error = "bad credential type: " + credentialType;

        IDazwGoogleSignInCredMgrCallbacks callbacks = mCallbacks;
        if (callbacks != null) {
            callbacks.OnGoogleCredMgrSignInFailed(error);
        }
    }

    /**
     * Allowed once; a second call throws RuntimeException. Requests made before init run with no
     * callbacks, so their results go unreported, and with a null client id.
     */
    public void init(IDazwGoogleSignInCredMgrCallbacks callbacks, String serverClientId) {
        Log.d(TAG, "init");
        if (mDidInit) {
            throw new RuntimeException("mDidInit");
        }
        mDidInit = true;
        mCallbacks = callbacks;
        mServerClientId = serverClientId;
    }

    public void logout() {
        Log.d(TAG, "logout");
        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        ExecutorService executor = SingleThreadExecutor.getInstance().getExecutor();
        // A new CancellationSignal is made per call and not kept, so nothing here can cancel the
        // request.
        getCredentialManager().clearCredentialStateAsync(clearRequest, new CancellationSignal(), executor, new CredentialManagerCallback<Void, ClearCredentialException>() {
            @Override
            public void onError(ClearCredentialException e) {
                Log.d(TAG, "sign out FAILED:" + e.getMessage());
                IDazwGoogleSignInCredMgrCallbacks callbacks = mCallbacks;
                if (callbacks != null) {
                    callbacks.OnGoogleCredMgrSignOutFailed(e.getMessage());
                }
            }

            @Override
            public void onResult(Void result) {
                Log.d(TAG, "sign out OK");
                IDazwGoogleSignInCredMgrCallbacks callbacks = mCallbacks;
                if (callbacks != null) {
                    callbacks.OnGoogleCredMgrSignOutSuccess();
                }
            }
        });
    }

    /**
     * Same as signIn(false): a silent request for an already authorized account, without the Sign
     * in with Google flow.
     */
    public void refreshIdToken() {
        signIn(false);
    }

    /**
     * Results of requests still in flight are dropped after this, because every callback reads
     * mCallbacks once, on its own thread, and checks it for null.
     */
    public void shutdown() {
        mCallbacks = null;
    }

    public void signIn(boolean showSignIn) {
        Log.d(TAG, "signIn allowUI:" + showSignIn);
        // Each request gets a fresh nonce made from the wall clock in decimal milliseconds, so two
        // requests in the same millisecond share one.
        String nonce = Long.toString(System.currentTimeMillis());

        GetCustomCredentialOption googleIdOpt;
        // true asks for the Sign in with Google flow. false asks for an ID token limited to
        // accounts already authorized for this app, with auto-select on, so a single match can
        // come back without the user choosing.
        if (showSignIn) {
            Log.d(TAG, "signIn with GetSignInWithGoogleOption");
            googleIdOpt = new GetSignInWithGoogleOption.Builder(mServerClientId)
                    .setNonce(nonce)
                    .build();
        } else {
            Log.d(TAG, "signIn with GetGoogleIdOption");
            googleIdOpt = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(true)
                    .setServerClientId(mServerClientId)
                    .setAutoSelectEnabled(true)
                    .setNonce(nonce)
                    .build();
        }

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOpt)
                .build();
        ExecutorService executor = SingleThreadExecutor.getInstance().getExecutor();
        // The activity is looked up again here, so the request attaches to whichever activity is
        // current when signIn runs.
        getCredentialManager().getCredentialAsync(getActivity(), request, new CancellationSignal(), executor, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onError(GetCredentialException e) {
                // getMessage may be null, and that null is what reaches
                // OnGoogleCredMgrSignInFailed.
                String error = e.getMessage();
                Log.d(TAG, "getCredentialAsync onError:" + error);
                IDazwGoogleSignInCredMgrCallbacks callbacks = mCallbacks;
                if (callbacks != null) {
                    callbacks.OnGoogleCredMgrSignInFailed(error);
                }
            }

            @Override
            public void onResult(GetCredentialResponse response) {
                Log.d(TAG, "getCredentialAsync onResult");
                Credential credential = response.getCredential();
                // A successful response still passes the type check in handleCredential, which may
                // report a failure instead.
                handleCredential(credential);
            }
        });
    }
}
