/*
 * Builds and records Play Games player events one at a time. beginRecordEvent opens a builder, the
 * add methods add properties to it, and finishRecordEvent builds the event, clears the builder and
 * passes the event to the GameStatsClient. Calls must come in begin, add, finish order, because
 * the builder is null outside that window.
 */
package com.solrarel.googleplayservices.gamestats;

import android.util.Log;

import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.solrarel.activity.ActivityEvents;

import java.util.Locale;

public class GameStats {
    private static final String TAG = "SolrarelGameStats";
    /**
     * Gets the client once, when the object is built, from whichever activity is current at that
     * time.
     */
    private final GameStatsClient mGameStatsClient =
            PlayGames.getGameStatsClient(ActivityEvents.getInstance().getCurrentActivity());
    private PlayerGameEvent.Builder mCurrentEventBuilder;

    public GameStats()
    {
    }

    public void beginRecordEvent(String eventTypeName)
    {
        Log.d(TAG, "beginRecordEvent " + eventTypeName);
        // Calling begin again before finish throws away the unfinished builder.
        mCurrentEventBuilder = new PlayerGameEvent.Builder(eventTypeName);
    }

    public void finishRecordEvent()
    {
        Log.d(TAG, "finishRecordEvent");
        PlayerGameEvent event = mCurrentEventBuilder.build();
        // Cleared so that the next event has to start with beginRecordEvent.
        mCurrentEventBuilder = null;
        mGameStatsClient.recordEvent(event);
    }

    /**
     * Records a complete event with one long property in a single call.
     */
    public void recordEventWithLongProperty(String eventTypeName, String property, long value)
    {
        beginRecordEvent(eventTypeName);
        addLongEventProperty(property, value);
        finishRecordEvent();
    }

    public void addLongEventProperty(String property, long value)
    {
        Log.d(TAG, String.format(Locale.US, "addLongEventProperty %s %d", property, value));
        mCurrentEventBuilder.addProperty(property, value);
    }

    public void addBoolEventProperty(String property, boolean value) {
        Log.d(TAG, String.format(Locale.US, "addBoolEventProperty %s %b", property, value));
        mCurrentEventBuilder.addProperty(property, value);
    }
}
