/*
 * Declares the callbacks through which Play Games connection outcomes are reported.
 */
package com.solrarel.DeadAheadTactics.playgames;

public interface PlayGamesCallbackHandler {
    void OnConnected(String idToken);
    void OnConnectionFailed();
    void OnDisconnect();
}
