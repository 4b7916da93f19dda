// Stand-in for Play Games Services v2 (see PlayGames): the player's achievements, kept in the
// preferences as "type:steps:state" under "achievement:<id>". An unlock makes an unknown
// achievement a standard one; set-steps makes it incremental and never lowers its steps.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Load lists only the achievements stored here, ordered by id, and ignores forceReload, unlike the
 * real client, which returns every achievement the game defines.
 */
public final class AchievementsClient {
    private static final String KEY = "achievement:";

    private final SharedPreferences prefs;

    AchievementsClient(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (e.getKey().startsWith(KEY)) {
                String[] v = ((String) e.getValue()).split(":");
                list.add(new Achievement(e.getKey().substring(KEY.length()), Integer.parseInt(v[0]),
                        Integer.parseInt(v[1]), Integer.parseInt(v[2])));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
    }

    public void unlock(String id) {
        String[] v = prefs.getString(KEY + id, Achievement.TYPE_STANDARD + ":0:" + Achievement.STATE_REVEALED).split(":");
        put(id, Integer.parseInt(v[0]), Integer.parseInt(v[1]), Achievement.STATE_UNLOCKED);
    }

    public void setSteps(String id, int steps) {
        String[] v = prefs.getString(KEY + id, Achievement.TYPE_INCREMENTAL + ":0:" + Achievement.STATE_REVEALED).split(":");
        put(id, Achievement.TYPE_INCREMENTAL, Math.max(steps, Integer.parseInt(v[1])), Integer.parseInt(v[2]));
    }

    private void put(String id, int type, int steps, int state) {
        prefs.edit().putString(KEY + id, type + ":" + steps + ":" + state).apply();
    }
}
