package com.solrarel.dazw.unityLibrary;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LifecycleEventObserver;

import com.solrarel.activity.ActivityEvents;
import com.solrarel.dazw.ANRDebug;
import com.solrarel.dazw.DazwFirebase;
import com.solrarel.dazw.notifications.UnityNotifications;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The app's own Unity activity: it feeds the activity lifecycle to the plug-in classes before the
 * engine starts.
 */
public class DazwActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ActivityEvents.register(getApplication());
		// Reports the lifecycle to the ANR watchdog, so its stack dump names the activity state.
		getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> ANRDebug.setActivityState(switch (event)
		{
			case ON_CREATE -> ANRDebug.ActivityStateEnum.CREATED;
			case ON_START -> ANRDebug.ActivityStateEnum.STARTED;
			case ON_RESUME -> ANRDebug.ActivityStateEnum.RESUMED;
			case ON_PAUSE -> ANRDebug.ActivityStateEnum.PAUSED;
			case ON_STOP -> ANRDebug.ActivityStateEnum.STOPPED;
			case ON_DESTROY -> ANRDebug.ActivityStateEnum.DESTROYED;
			default -> ANRDebug.ActivityStateEnum.NONE;
		}));
		super.onCreate(savedInstanceState);
		UnityNotifications.instance().registerRequestPermissionLauncher(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		DazwFirebase.onNewIntent(this, intent);
	}
}
