/*
 * Receives sign-in and sign-out outcomes from the Google credential manager wrapper; sign-in
 * success passes the ID token and display name.
 */
package com.solrarel.androidlibs.googleplayservices.signincredmgr;

public interface IDazwGoogleSignInCredMgrCallbacks {
    void OnGoogleCredMgrSignInFailed(String error);

    void OnGoogleCredMgrSignInSuccess(String idToken, String account);

    void OnGoogleCredMgrSignOutFailed(String error);

    void OnGoogleCredMgrSignOutSuccess();
}
