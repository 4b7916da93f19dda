/*
 * Tracks whether the app's main activity is paused by listening to activity lifecycle callbacks,
 * which the constructor registers on the Application. The main activity is the first one seen and
 * is replaced only once its weak reference is cleared. Pause and destroy events of the main
 * activity mark it paused, start and resume clear the mark, and events from other activities leave
 * the mark alone. Each event builds a new State and stores it in an AtomicReference, and isPaused
 * compares the two references in the latest State.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class FocusMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until the first tracked lifecycle event arrives.
     */
    public final AtomicReference<State> state = new AtomicReference<>();

    /**
     * Registration happens here, so events from before construction are never seen.
     */
    public FocusMonitor(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isPaused() {
        return isPaused(state.get());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(String.format(
                Locale.getDefault(),
                "[FocusMonitor] Activity started (activity=%s)",
                activity.getLocalClassName()));
        updatePausedState(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(String.format(
                Locale.getDefault(),
                "[FocusMonitor] Activity resumed (activity=%s)",
                activity.getLocalClassName()));
        updatePausedState(activity, false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(String.format(
                Locale.getDefault(),
                "[FocusMonitor] Activity paused (activity=%s)",
                activity.getLocalClassName()));
        updatePausedState(activity, true);
    }

    /**
     * Stop events are ignored; only pause and destroy mark the main activity as paused.
     */
    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug(String.format(
                Locale.getDefault(),
                "[FocusMonitor] Activity destroyed (activity=%s)",
                activity.getLocalClassName()));
        // Destroy counts as paused; the destroyed activity stays the main one until its weak
        // reference is cleared.
        updatePausedState(activity, true);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    // The app counts as paused when the paused activity is the main activity.
    @SuppressWarnings("ConstantConditions")
    public static boolean isPaused(State state) {
        // No event yet means not paused.
        if (state == null) {
            return false;
        }

        final WeakReference<Activity> mainActivityRef = state.getMainActivity();
        final WeakReference<Activity> pausedActivityRef = state.getPausedActivity();
        final Activity mainActivity = mainActivityRef != null ? mainActivityRef.get() : null;
        final Activity pausedActivity = pausedActivityRef != null ? pausedActivityRef.get() : null;

        // Compares the referents by identity. Example: main A with paused A gives true; main A
        // with no paused entry compares A with null and gives false.
        return mainActivity == pausedActivity;
    }

    /**
     * Reads the current State, derives the next one and stores it; the get and the set are
     * separate steps.
     */
    private void updatePausedState(@NonNull Activity activity, boolean paused) {
        final State currentState = state.get();

        @Nullable WeakReference<Activity> mainActivityReference =
                currentState != null
                        ? currentState.getMainActivity()
                        : null;
        @Nullable WeakReference<Activity> pausedActivityReference =
                currentState != null
                        ? currentState.getPausedActivity()
                        : null;

        // The first activity seen, or any activity arriving after the old main one is collected,
        // becomes the main activity.
        if (mainActivityReference == null || mainActivityReference.get() == null) {
            Logger.debug("[FocusMonitor] Updated the main activity to '" + activity.getLocalClassName() + "'");
            mainActivityReference = new WeakReference<>(activity);
        }

        // Only events of the main activity change the paused mark: a pause stores it, a start or
        // resume clears it, and other activities keep the old mark. Example: A started, B started,
        // A paused gives paused A, so isPaused is true; a later A resumed clears it.
        pausedActivityReference =
                mainActivityReference.get() == activity
                        ? (paused ? new WeakReference<>(activity) : null)
                        : pausedActivityReference;

        final State newState =
                new State(
                        mainActivityReference,
                        pausedActivityReference);
        state.set(newState);

        // The before-and-after comparison runs only when debug logging is on, and logs only a
        // change.
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            final boolean prevPaused = isPaused(currentState);
            final boolean newPaused = isPaused(newState);

            if (prevPaused != newPaused) {
                Logger.debug(String.format(
                        Locale.getDefault(),
                        "[FocusMonitor] Paused state changed '%s' -> '%s'",
                        prevPaused,
                        newPaused));
            }
        }
    }

    /**
     * Immutable pair of weak references; each update replaces the whole object, so a reader sees
     * both fields from the same update.
     */
    private static final class State {
        public final WeakReference<Activity> mainActivity;
        /**
         * Null whenever the main activity is not marked paused.
         */
        public final WeakReference<Activity> pausedActivity;

        public State(
                @Nullable WeakReference<Activity> mainActivity,
                @Nullable WeakReference<Activity> pausedActivity)
        {
            this.mainActivity = mainActivity;
            this.pausedActivity = pausedActivity;
        }

        public @Nullable WeakReference<Activity> getMainActivity() {
            return mainActivity;
        }

        public @Nullable WeakReference<Activity> getPausedActivity() {
            return pausedActivity;
        }
    }
}
