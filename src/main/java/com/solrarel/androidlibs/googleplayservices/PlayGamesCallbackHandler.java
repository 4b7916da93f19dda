/*
 * Callback interface through which Play Games connection, availability, achievement loading and
 * achievement reset outcomes are reported.
 */
package com.solrarel.androidlibs.googleplayservices;

public interface PlayGamesCallbackHandler {
	void OnConnected(String token);
	void OnDisconnected();
	void OnGooglePlayGamesNotAvailable();
	void OnAchievementsLoaded(SolrarelPlayGamesService.AchievementLoadedInfo achievementLoadedInfo);
	void OnResetAchievementsFinished(boolean success);
}
