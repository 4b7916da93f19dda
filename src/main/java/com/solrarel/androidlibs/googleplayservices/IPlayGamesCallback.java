package com.solrarel.androidlibs.googleplayservices;

/** Implemented by the game's scripts; SolrarelPlayGamesService reports to it. */
public interface IPlayGamesCallback {
    void OnPlayGamesConnected(String playerId, String displayName);
    void OnPlayGamesDisconnected(String message);
    void OnRequestServerSideAccessComplete(String authCode, String error);
    void OnAchievementsLoaded(SolrarelPlayGamesService.AchievementLoadedInfo info);
}
