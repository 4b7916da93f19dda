// Stand-in for Play Games Services v2 (see PlayGames): the signed-in player.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
