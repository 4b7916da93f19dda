/*
 * Runs Credential Manager sign-in once through its singleton. After init with a printing handler
 * and a server client id, it signs in, refreshes the id token, logs out, refreshes again and shuts
 * down. Each step before shutdown is followed by Example.settle, so asynchronous results print in
 * order.
 */
package com.solrarel.example;

import android.app.Activity;

import com.solrarel.androidlibs.googleplayservices.signincredmgr.DazwGoogleSignInCredMgr;
import com.solrarel.androidlibs.googleplayservices.signincredmgr.IDazwGoogleSignInCredMgrCallbacks;

/** Google sign-in through Credential Manager: sign in, refresh the id token, sign out. */
class SignInExample {
    static void run(Activity activity) throws Exception {
        DazwGoogleSignInCredMgr signIn = DazwGoogleSignInCredMgr.getInstance();
        signIn.init(new IDazwGoogleSignInCredMgrCallbacks() {
            public void OnGoogleCredMgrSignInFailed(String error) {
                Example.print("OnGoogleCredMgrSignInFailed " + error);
            }

            public void OnGoogleCredMgrSignInSuccess(String idToken, String account) {
                Example.print("OnGoogleCredMgrSignInSuccess " + idToken + " " + account);
            }

            public void OnGoogleCredMgrSignOutFailed(String error) {
                Example.print("OnGoogleCredMgrSignOutFailed " + error);
            }

            public void OnGoogleCredMgrSignOutSuccess() {
                Example.print("OnGoogleCredMgrSignOutSuccess");
            }
        }, "server.apps.example");
        signIn.signIn(true);
        Example.settle(activity);
        signIn.refreshIdToken();
        Example.settle(activity);
        signIn.logout();
        Example.settle(activity);
        // This second refresh follows the logout, so its printed callback shows how a refresh
        // behaves with no account signed in.
        signIn.refreshIdToken();
        Example.settle(activity);
        // Called last, after every earlier result has been settled.
        signIn.shutdown();
    }
}
