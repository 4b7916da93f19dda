package com.solrarel.dazw.unityLibrary;

import com.solrarel.androidlibs.googleplayservices.SolrarelPlayGamesService;

// Resume hook: runs the activity's own onResume() and then resumes the Play Games service.
public abstract class ResumeHooks extends com.solrarel.dazw.unityLibrary.DazwActivity
{
	public static void onResume(com.solrarel.dazw.unityLibrary.GPlayActivity act)
	{
		com.solrarel.dazw.unityLibrary.GPlayActivity.callSuperOnResume(act);
		com.solrarel.dazw.unityLibrary.GPlayActivity.resumePlayGames(SolrarelPlayGamesService.getInstance());
	}
}
