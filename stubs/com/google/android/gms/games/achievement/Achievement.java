// Stand-in for Play Games Services v2 (see PlayGames): one achievement of the player.
package com.google.android.gms.games.achievement;

/**
 * A concrete class with a public constructor, unlike the real interface; STATE_HIDDEN (2) is
 * absent.
 */
public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int type;
    private final int steps;
    private final int state;

    public Achievement(String id, int type, int steps, int state) {
        this.id = id;
        this.type = type;
        this.steps = steps;
        this.state = state;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return steps;
    }

    public int getState() {
        return state;
    }
}
