package com.solrarel.DeadAheadTactics;

/**
 * Implemented by the game's scripts and handed to UnityNotifications.Init.
 */
public interface INotificationCallbackHandler {
    void HandleLocalNotificationOnLaunch(int id, String eventData);

    void RaiseLocalNotificationReceived(int id, String eventData);
}
