package com.solrarel.dazw.unityLibrary;

import android.content.Intent;
import android.os.Bundle;

import com.solrarel.activity.ActivityEvents;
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
