/*
 * Runs a background thread whose stack, while idle, is a chain of calls named after the current
 * activity state, scene and elapsed-time bucket, one frame per level. setActivityState, setScene
 * and stop change the shared State under its monitor and wake the thread. Each wake, or a
 * one-second timeout, makes the thread unwind and rebuild the chain from the new values. next
 * drives the chain: it raises a depth counter, dispatches on the value for that depth to a method
 * of Activity, Scene or Elapsed, and those methods call next again until depth 4, where the thread
 * waits on the monitor.
 */
package com.solrarel.dazw;

import android.util.Log;

public class ANRDebug {
    /**
     * Each method adds one stack frame named for an activity state and goes on to the next level;
     * none does anything else.
     */
    public static class Activity {
        public static void created() {
            next();
        }

        public static void destroyed() {
            next();
        }

        public static void paused() {
            next();
        }

        public static void resumed() {
            next();
        }

        public static void started() {
            next();
        }

        public static void stopped() {
            next();
        }
    }

    private static class Elapsed {
        private static final long SECOND = 1000;
        private static final long MINUTE = SECOND * 60;
        private static final long HOUR = MINUTE * 60;
        private static final long DAY = HOUR * 24;
        private static final long startTimeMillis = System.currentTimeMillis();
        /**
         * Exclusive upper bounds in ascending order: entry i is the limit of ElapsedEnum value i.
         * The enum therefore has one more value than there are bounds, for time past the last
         * bound.
         */
        private static final long[] millis = {
                SECOND * 1, // second1
                SECOND * 10, // second10
                SECOND * 30, // second30
                MINUTE * 1, // minute1
                MINUTE * 2, // minute2
                MINUTE * 10, // minute10
                MINUTE * 30, // minute30
                HOUR * 1, // hour1
                HOUR * 2, // hour2
                HOUR * 8, // hour8
                DAY * 1, // day1
                DAY * 2, // day2
                DAY * 3, // day3
                // because day3 is last => if we get a 4th day we don't care
        };

        static {
            // Ties the two tables together. With 14 enum values and 13 bounds the check passes;
            // adding a bound without its enum value, or the reverse, throws when the class is
            // loaded.
            if (ElapsedEnum.values().length != millis.length + 1)
                throw new RuntimeException("values.length != millis.length + 1");
        }

        public static void day1() {
            next();
        }

        public static void day2() {
            next();
        }

        public static void day3() {
            next();
        }

        /**
         * Returns the first value whose bound the elapsed time is under. Time is measured from
         * class initialization, which happens at the first getElapsed call.
         */
        public static ElapsedEnum getElapsed() {
            long elapsedMillis = System.currentTimeMillis() - startTimeMillis;
            // Example: 45000 ms is not under 1000, 10000 or 30000, but is under 60000 at i = 3,
            // which gives SECOND30.
            for (int i = 0; i < millis.length; i++)
                if (elapsedMillis < millis[i]) return ElapsedEnum.getValues()[i];
            // Three days or more stays at DAY3.
            return ElapsedEnum.getValues()[ElapsedEnum.getValues().length - 1];
        }

        public static void hour1() {
            next();
        }

        public static void hour2() {
            next();
        }

        public static void hour8() {
            next();
        }

        public static void minute1() {
            next();
        }

        public static void minute10() {
            next();
        }

        public static void minute2() {
            next();
        }

        public static void minute30() {
            next();
        }

        public static void second1() {
            next();
        }

        public static void second10() {
            next();
        }

        public static void second30() {
            next();
        }

        public enum ElapsedEnum {
            NONE,
            SECOND1,
            SECOND10,
            SECOND30,
            MINUTE1,
            MINUTE2,
            MINUTE10,
            MINUTE30,
            HOUR1,
            HOUR2,
            HOUR8,
            DAY1,
            DAY2,
            DAY3; //  if we get a 4th day we don't care

            /**
             * values() returns a new array on every call; this one is made once and shared, so
             * callers must not modify it.
             */
            private static final ElapsedEnum[] cachedValues = values();

            public static ElapsedEnum[] getValues() {
                return cachedValues;
            }
        }
    }

    /**
     * Same frame-per-value scheme as Activity, here for the scene.
     */
    private static class Scene {
        public static void battle() {
            next();
        }

        public static void loadingBattle() {
            next();
        }

        public static void loadingMap() {
            next();
        }

        public static void map() {
            next();
        }

        public static void quit() {
            next();
        }

        public static void splash() {
            next();
        }
    }

    public enum ActivityStateEnum {
        NONE,
        CREATED,
        DESTROYED,
        STARTED,
        STOPPED,
        RESUMED,
        PAUSED,
    }

    public enum SceneEnum {
        NONE,
        SPLASH,
        MAP,
        BATTLE,
        LOADINGMAP,
        LOADINGBATTLE,
        QUIT
    }

    private static final String TAG = ANRDebug.class.getSimpleName();

    private static final int LEVEL_COUNT = 3;
    /**
     * Both the shared data and the lock: the setters and the watchdog loop synchronize on this
     * object, and wait and notify are called on it.
     */
    private static final State state = new State();
    /**
     * Depth of the current chain. The loop resets it to 0 before each rebuild, and it is 4 once
     * the chain has reached the wait.
     */
    private static int level;
    /**
     * Set by a setter or by stop when it changes state. It lets the next pass skip the wait when a
     * change came while the thread was not waiting, so that change is not missed.
     */
    private static boolean notified;
    /**
     * Checked by the loop before each rebuild; once it is true, the thread ends after its current
     * pass returns.
     */
    private static boolean quitting = false;
    /**
     * Non-null after the first runThread, so later calls do nothing.
     */
    private static Thread thread;

    /**
     * Advances one level and calls the method for the value at that level, which calls back into
     * next; the recursion ends at level 4. When the inner calls return, level is already 4, so
     * every frame passes the final check.
     */
    public static void next() {
        ++level;

        switch (level) {
            case 1:
                switch (state.activityState) {
                    case NONE:
                        // NONE adds no named frame: the level is skipped by calling next straight
                        // away.
                        next(); // skip
                        break;
                    case CREATED:
                        Activity.created();
                        break;
                    case DESTROYED:
                        Activity.destroyed();
                        break;
                    case STARTED:
                        Activity.started();
                        break;
                    case STOPPED:
                        Activity.stopped();
                        break;
                    case RESUMED:
                        Activity.resumed();
                        break;
                    case PAUSED:
                        Activity.paused();
                        break;
                }
                break;
            case 2:
                switch (state.scene) {
                    case NONE:
                        next(); // skip
                        break;
                    case SPLASH:
                        Scene.splash();
                        break;
                    case MAP:
                        Scene.map();
                        break;
                    case BATTLE:
                        Scene.battle();
                        break;
                    case LOADINGMAP:
                        Scene.loadingMap();
                        break;
                    case LOADINGBATTLE:
                        Scene.loadingBattle();
                        break;
                    case QUIT:
                        Scene.quit();
                        break;
                }
                break;
            case 3:
                // The clock is read once per rebuild, so the bucket shown in the stack moves
                // forward only when the chain is rebuilt, which happens at least once a second.
                switch (Elapsed.getElapsed()) {
                    case NONE:
                        next(); // skip
                        break;
                    case SECOND1:
                        Elapsed.second1();
                        break;
                    case SECOND10:
                        Elapsed.second10();
                        break;
                    case SECOND30:
                        Elapsed.second30();
                        break;
                    case MINUTE1:
                        Elapsed.minute1();
                        break;
                    case MINUTE2:
                        Elapsed.minute2();
                        break;
                    case MINUTE10:
                        Elapsed.minute10();
                        break;
                    case MINUTE30:
                        Elapsed.minute30();
                        break;
                    case HOUR1:
                        Elapsed.hour1();
                        break;
                    case HOUR2:
                        Elapsed.hour2();
                        break;
                    case HOUR8:
                        Elapsed.hour8();
                        break;
                    case DAY1:
                        Elapsed.day1();
                        break;
                    case DAY2:
                        Elapsed.day2();
                        break;
                    case DAY3:
                        Elapsed.day3();
                        break;
                }
                break;
            case 4:
                // wait() releases the monitor so the setters can update state; waking each second
                // without a change rebuilds the chain, so the elapsed bucket keeps advancing.
                if (!notified) {
                    try {
                        // Waits at most one second on the monitor that run holds around the whole
                        // chain; a notify from a setter ends the wait early.
                        state.wait(Elapsed.SECOND);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "interrupted");
                    }
                }
                // Cleared so the next pass waits for a new change or the next second.
                notified = false; // to run again
                break;
        }

        // every call chain must have reached the waiting level
        if (level != 4)
            throw new RuntimeException("level: " + level);
    }

    /**
     * Callers hold the State lock, as notify requires. notified is set first, so a change made
     * while the thread is between passes is still seen.
     */
    private static void notifyThread() {
        notified = true;
        state.notify();
    }

    /**
     * Starts the watchdog thread once.
     */
    public static void runThread() {
        if (thread != null)
            // the thread already started
            return;

        // Named with TAG, so the thread can be found by name in a thread dump.
        thread = new Thread(new ThreadRunnable(), TAG);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Stores the new state and wakes the thread, so the next chain shows it.
     */
    public static void setActivityState(ActivityStateEnum activityState) {
        synchronized (state) {
            state.activityState = activityState;
            notifyThread();
        }
    }

    public static void setScene(String sceneName) {
        // valueOf needs the exact constant name, such as "MAP" and not "Map". Any other string
        // throws IllegalArgumentException before the lock is taken, leaving the state as it was.
        SceneEnum value = SceneEnum.valueOf(sceneName);
        synchronized (state) {
            state.scene = value;
            notifyThread();
        }
    }

    /**
     * Sets the flag before waking the thread, so the loop sees it when the pass ends and exits
     * instead of rebuilding.
     */
    public static void stop() {
        quitting = true;
        synchronized (state) {
            notifyThread();
        }
    }

    /**
     * Both fields start at NONE, so until the setters run, those levels add no frame.
     */
    private static class State {
        public ActivityStateEnum activityState = ActivityStateEnum.NONE;
        public SceneEnum scene = SceneEnum.NONE;
    }

    private static class ThreadRunnable implements Runnable {
        @Override
        public void run() {
            while (!quitting) {
                // Held for the whole pass except during the wait; the setters get the lock during
                // the wait or between passes.
                synchronized (ANRDebug.state) {
                    level = 0;
                    next();
                }
            }
        }
    }
}
