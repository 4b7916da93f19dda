/*
 * Checks that both NativeSettings classes, this package's and the one under
 * com.solrarel.DeadAheadTactics, open the date settings screen when an exported activity answers
 * that action and fall back to general settings when it is not exported. The settings activity is
 * registered in Robolectric's package manager, its exported flag is flipped each pass, and the
 * action of every intent the running activity starts is read back in order.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NativeSettingsTest {
    @Test
    public void opensDateSettingsOrGeneralSettingsWhenThatIsNotExported() {
        GPlayActivity activity = Robolectric.buildActivity(GPlayActivity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName dateScreen = new ComponentName("com.android.settings", "com.android.settings.DateTimeSettings");
        ActivityInfo info = pm.addActivityIfNotPresent(dateScreen);

        IntentFilter filter = new IntentFilter(Settings.ACTION_DATE_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The exported case runs first, then the same ActivityInfo is reused, so
        // addOrUpdateActivity must replace the flag and the filter is added again on each pass.
        for (boolean exported : new boolean[] {true, false}) {
            info.exported = exported;
            pm.addOrUpdateActivity(info);
            pm.addIntentFilterForActivity(dateScreen, filter);
            String expected = exported ? Settings.ACTION_DATE_SETTINGS : Settings.ACTION_SETTINGS;
            NativeSettings.openDateSettings();
            // getNextStartedActivity removes the intent it returns, so the second assert reads the
            // intent started by the second class, not the first one again.
            assertEquals(expected, shadowOf(activity).getNextStartedActivity().getAction());
            com.solrarel.DeadAheadTactics.NativeSettings.openDateSettings();
            assertEquals(expected, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }
}
