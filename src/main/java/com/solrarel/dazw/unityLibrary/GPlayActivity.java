package com.solrarel.dazw.unityLibrary;

import com.solrarel.reforged.Boot;

import org.checkerframework.checker.compilermsgs.qual.vjV.bLucg;

public class GPlayActivity extends com.solrarel.dazw.unityLibrary.DazwActivity
{
	// Lets the resume hook run Activity.onResume() past this override.
	public static void callSuperOnResume(com.solrarel.dazw.unityLibrary.DazwActivity activity)
	{
		((GPlayActivity)activity).superOnResume();
	}

	public static void resumePlayGames(com.solrarel.androidlibs.googleplayservices.SolrarelPlayGamesService service)
	{
		service.onResume();
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		Boot.install(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		// Dispatches through a reflected static hook method with this activity as its only argument.
		try
		{
			bLucg.cQb.invoke(null, this);
		}
		catch(Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	private void superOnResume()
	{
		super.onResume();
	}
}
