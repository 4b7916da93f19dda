/*
 * Checks WindowInsetsManager against a Robolectric window that has system bars. showSystemBars
 * runs before the activity is built so its window gets a status bar and navigation bar. init
 * registers a change callback, and the test then requests insets and drains the main looper before
 * reading the four getters. A second case shows the getters give zero when the activity has only
 * been created.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsManagerTest {
    /** Robolectric's screen has no system bars: gives it a status bar and a three-button navigation bar. */
    private static void showSystemBars() throws Exception {
        // Reaches the SystemUi shadow, its nested behaviour enums and their constants by name
        // through reflection, then sets the default display's behaviour.
        Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(ui, "systemUiForDefaultDisplay"), "setBehavior",
                ClassParameter.from(Class.forName(ui.getName() + "$StatusBarBehavior"), ReflectionHelpers.getStaticField(ui, "STANDARD_STATUS_BAR")),
                ClassParameter.from(Class.forName(ui.getName() + "$NavigationBarBehavior"), ReflectionHelpers.getStaticField(ui, "THREE_BUTTON_NAVIGATION")));
    }

    @Test
    public void initReportsInsetChangesAndTheFourInsets() throws Exception {
        showSystemBars();
        GPlayActivity activity = Robolectric.buildActivity(GPlayActivity.class).setup().get();
        int[] changes = {0};
        WindowInsetsManager insets = new WindowInsetsManager();
        insets.init(() -> changes[0]++);
        // Insets are dispatched only on request, and idling the main looper delivers them, so the
        // callback has run before the count is checked.
        activity.getWindow().getDecorView().requestApplyInsets();
        shadowOf(activity.getMainLooper()).idle();

        // One dispatch gives exactly one reported change.
        assertEquals(1, changes[0]);
        // The full-screen game hides the status bar; the navigation bar stays at the bottom.
        assertEquals(0, insets.getInsetTop());
        // The bottom inset is the navigation bar's height on this display, and the side insets
        // stay zero.
        assertEquals(48, insets.getInsetBottom());
        assertEquals(0, insets.getInsetLeft());
        assertEquals(0, insets.getInsetRight());
    }

    @Test
    public void insetsAreZeroBeforeTheWindowIsAttached() throws Exception {
        showSystemBars();
        // create() alone runs onCreate only, so the activity is never made visible and no insets
        // reach its window.
        Robolectric.buildActivity(GPlayActivity.class).create();
        WindowInsetsManager insets = new WindowInsetsManager();
        assertEquals(0, insets.getInsetTop());
        assertEquals(0, insets.getInsetBottom());
    }
}
