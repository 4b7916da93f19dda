// Stand-in for the Unity engine's player view (the engine is not rebuilt): a plain view as the
// game surface, and the activity that hosts it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class UnityPlayer extends View {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }
}
