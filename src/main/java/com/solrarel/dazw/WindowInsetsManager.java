/*
 * Reads the current activity's system bar and display cutout insets and tells a registered
 * callback when the window's insets are applied. init stores the callback and installs this object
 * as the decor view's inset listener, so it needs a current activity at that time. The inset
 * getters query the decor view's root insets on demand and fall back to 0 below API 30, without an
 * activity, or before the window is attached. onApplyWindowInsets keeps the view's default
 * handling, logs the side insets and then fires the callback, but only on API 30+.
 */
package com.solrarel.dazw;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import com.solrarel.activity.ActivityEvents;

public class WindowInsetsManager implements View.OnApplyWindowInsetsListener
{
    /**
     * Invoked only from onApplyWindowInsets on API 30+; a receiver can then read the getters.
     */
    public interface ICallbacks
    {
        void OnInsetsChanged();
    }

    private static final String TAG = "WindowInsetsManager";

    /**
     * Null until init runs; onApplyWindowInsets calls it without a null check.
     */
    private ICallbacks callbacks;

    private Activity getActivity()
    {
        return ActivityEvents.getInstance().getCurrentActivity();
    }

    @TargetApi(Build.VERSION_CODES.R)
    private Insets getInsets()
    {
        // Insets and WindowInsets.Type exist only from API 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            return null;
        }

        Activity activity = getActivity();
        if (activity == null)
        {
            return null;
        }

        // Null while the decor view is not attached to a window.
        WindowInsets rootInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        // The mask joins both types, so each side is the larger of the two, for example a top
        // status bar of 80 and a cutout of 100 give top 100.
        return rootInsets == null ? null
                : rootInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
    }

    /**
     * Returns 0 below API 30, without an activity or before its window is attached, same as a real zero inset.
     */
    public int getInsetBottom()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            return 0;
        }

        Insets insets = getInsets();
        return insets != null ? insets.bottom : 0;
    }

    public int getInsetLeft()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            return 0;
        }

        Insets insets = getInsets();
        return insets != null ? insets.left : 0;
    }

    public int getInsetRight()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            return 0;
        }

        Insets insets = getInsets();
        return insets != null ? insets.right : 0;
    }

    public int getInsetTop()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            return 0;
        }

        Insets insets = getInsets();
        return insets != null ? insets.top : 0;
    }

    /**
     * Unlike the getters, this assumes getActivity returns an activity; setting the listener
     * replaces any previous one on the decor view.
     */
    public void init(ICallbacks callbacks)
    {
        this.callbacks = callbacks;

        Activity activity = getActivity();
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
    }

    @TargetApi(Build.VERSION_CODES.R)
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
    {
        // The listener replaces the view's own inset handling, so this call keeps the default
        // behaviour.
        v.onApplyWindowInsets(insets);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            Activity activity = getActivity();
            // Reads the root insets with the same mask as getInsets, not the insets argument.
            Insets inset = activity.getWindow().getDecorView()
                    .getRootWindowInsets().getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            int left = inset.left;
            int right = inset.right;
            Log.d(TAG, "onApplyWindowInsets left: " + left + " right: " + right);
            callbacks.OnInsetsChanged();
        }
        // Returns the insets unchanged.
        return insets;
    }
}
