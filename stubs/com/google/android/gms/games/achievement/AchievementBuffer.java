// Stand-in for Play Games Services v2 (see PlayGames): loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
    private List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Achievement get(int i) {
        return items.get(i);
    }

    public void release() {
        items = java.util.Collections.emptyList();
    }
}
