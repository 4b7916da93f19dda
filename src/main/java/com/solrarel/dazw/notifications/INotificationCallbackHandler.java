package com.solrarel.dazw.notifications;

/**
 * Implemented by the game's scripts and handed to UnityNotifications.init.
 */
public interface INotificationCallbackHandler
{
    void handleLocalNotificationOnLaunch(String eventData);

    void onPermissionResponseReceived(boolean isGranted);

    void raiseLocalNotificationReceived(String eventData);
}
