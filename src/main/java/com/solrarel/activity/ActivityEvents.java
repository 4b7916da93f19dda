package com.solrarel.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activity lifecycle of the application it is registered with: the current activity,
 * and whether the app is in the foreground (some activity started and not stopped). A process that
 * an alarm starts with no activity has none and is not active.
 */
public class ActivityEvents implements Application.ActivityLifecycleCallbacks {
    private static ActivityEvents mInstance;

    private static Application mApplication;

    private static int mStartedCount;

    private Activity mCurrentActivity;

    private ActivityEvents() {
    }

    public static synchronized ActivityEvents getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityEvents();
        }
        return mInstance;
    }

    /** Called by the app's activities before their own onCreate; once per application. */
    public static synchronized void register(Application application) {
        if (mApplication == application) {
            return;
        }
        mApplication = application;
        mStartedCount = 0;
        getInstance().mCurrentActivity = null;
        application.registerActivityLifecycleCallbacks(getInstance());
    }

    public static boolean isApplicationActive() {
        return mStartedCount > 0;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }
}
