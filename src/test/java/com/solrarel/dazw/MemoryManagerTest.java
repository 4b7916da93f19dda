/*
 * Checks MemoryManager against memory figures set on the activity manager shadow: memory in use is
 * total minus available, and the runtime usage text is two sizes with optional k, M or G units,
 * separated by a slash.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryManagerTest {
    @Test
    public void reportsHeapTextAndSystemMemoryInUse() {
        GPlayActivity activity = Robolectric.buildActivity(GPlayActivity.class).setup().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4_000_000_000L;
        info.availMem = 1_500_000_000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        MemoryManager memory = new MemoryManager();
        // 4,000,000,000 total minus 1,500,000,000 available gives 2,500,000,000 bytes in use.
        assertEquals(2_500_000_000L, memory.getUsedMem());
        String text = memory.getRuntimeMemoryUsage();
        assertTrue(text, text.matches("[0-9.,]+ [kMG]?B/[0-9.,]+ [kMG]?B"));
    }
}
