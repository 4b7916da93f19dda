package com.privonor.android.mobile;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Measures elapsed wall-clock milliseconds. System.currentTimeMillis can jump when the device
 * clock changes, so a reading can come out negative.
 */
public final class StartStopWatch {
    public long startTime;

    public StartStopWatch() {
        // Sets startTime to now, so the first reading counts from construction.
        stop(); // Reset the timer.
    }

    /**
     * Stops the stopwatch.
     * @param reset Whether to reset the start time.
     * @return The number of milliseconds that have passed since the start time was last reset.
     */
    public long stop(final boolean reset) {
        final long now = System.currentTimeMillis();
        final long timeElapsed = now - startTime;

        // With reset false the start stays put, giving lap readings that keep growing from the
        // same start.
        if (reset) {
            startTime = now;
        }

        return timeElapsed;
    } // stop

    public long stop() {
        return stop(true);
    }

    public void stop(final boolean reset, final String logText, final Consumer<String> log) {
        final long elapsed = stop(reset);
        log.accept(String.format(Locale.getDefault(), "%s: %dms", logText, elapsed));
    }


    public void stop(final String logText, final Consumer<String> log) {
        stop(true, logText, log);
    }
} // StartStopWatch
