/*
 * Checks the ANRDebug watchdog thread, found by its name: its stack frames name the activity state
 * and the scene set with setScene, stop ends the thread, and setScene rejects a name it does not
 * know.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ANRDebugTest {
    private static Thread watchdog() {
        // get() throws if no thread named ANRDebug is running, so runThread has to come first.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ANRDebug")).findFirst().get();
    }

    /** Waits until the watchdog's stack shows the given frames, as an ANR stack dump would. */
    private static boolean stackShows(String... frames) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            StringBuilder stack = new StringBuilder();
            for (StackTraceElement e : watchdog().getStackTrace()) {
                stack.append(e.getClassName()).append('.').append(e.getMethodName()).append(' ');
            }
            // frames[0] must appear as a method of ANRDebug$Activity and frames[1] as a method of
            // ANRDebug$Scene; the stack is rebuilt on each pass, and 50 passes 100 ms apart give
            // about five seconds.
            if (stack.toString().contains("ANRDebug$Activity." + frames[0]) && stack.toString().contains("ANRDebug$Scene." + frames[1])) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void watchdogStackNamesTheActivityStateAndSceneUntilStopped() throws Exception {
        ActivityController<GPlayActivity> controller = Robolectric.buildActivity(GPlayActivity.class).setup();
        ANRDebug.runThread();
        ANRDebug.setScene("MAP");
        // Scene names are set in upper case but appear in the stack in camel case: MAP shows as
        // map, and LOADINGBATTLE as loadingBattle.
        assertTrue(stackShows("resumed", "map"));

        controller.pause();
        ANRDebug.setScene("LOADINGBATTLE");
        assertTrue(stackShows("paused", "loadingBattle"));

        Thread watchdog = watchdog();
        ANRDebug.stop();
        // Waits at most five seconds for the thread to end.
        watchdog.join(5000);
        assertFalse(watchdog.isAlive());
    }

    @Test
    public void unknownSceneNameIsRejected() {
        assertThrows(IllegalArgumentException.class, () -> ANRDebug.setScene("LOBBY"));
    }
}
