/*
 * Unity host activity that sends activity results to the Play Games service first, keeps
 * foreground state in a static flag set by onStart and cleared by onStop, passes that state to
 * UnityNotifications, and refreshes purchases on each resume. It can also check for and launch
 * another installed package with a cross-promo extra, and read that extra from its own launch
 * intent. Push-message intents that arrive through onNewIntent are handed to Firebase's
 * MessageForwardingService. onNewIntent replaces the stored intent, so later reads of getIntent
 * see the newest launch.
 */
package com.solrarel.DeadAheadTactics;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;
import com.solrarel.DeadAheadTactics.billing.SolrarelIAP;
import com.solrarel.androidlibs.googleplayservices.SolrarelPlayGamesService;
import com.unity3d.player.UnityPlayerActivity;

public class ExtendedUnityPlayerActivity extends UnityPlayerActivity
{
   private static final String TAG = "DAZWActivity";

   /**
    * True only between onStart and onStop. It is static so callers need no activity reference, and
    * it starts false in each new process.
    */
   private static boolean isApplicationActive = false;

   public static boolean IsApplicationActive()
   {
      return isApplicationActive;
   }

   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data )
   {
      Log.d( TAG, "ExtendedUnityPlayerActivity.onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode );
      // A true return means the Play Games service consumed the result, so the Unity base class
      // never sees it; any other result falls through to super.
      if( com.solrarel.DeadAheadTactics.playgames.SolrarelPlayGamesService.Instance().onActivityResult( requestCode, resultCode, data ) )
         return;

      super.onActivityResult( requestCode, resultCode, data );
   }

   public void NativeCrash()
   {
      throw new Error("Simulate native crash");
   }

   public boolean IsDeadAheadInstalled( String deadAheadPackageName )
   {
      try
      {
         ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(deadAheadPackageName, 0);
         // An installed but disabled package counts as not installed. An unknown package name
         // throws NameNotFoundException and yields false.
         return applicationInfo.enabled;
      }
      catch( PackageManager.NameNotFoundException ignore )
      {
         return false;
      }
   }

   public void LaunchDeadAhead( String deadAheadPackageName, String crossPromoSource )
   {
      if( !IsDeadAheadInstalled( deadAheadPackageName ) )
         return;

      // This is null when the package has no launcher activity, and then nothing is started.
      Intent intent = getPackageManager().getLaunchIntentForPackage( deadAheadPackageName );
      if( intent != null )
      {
         // Tags the launch with the caller-supplied source under the same key that
         // GetCrossPromoSource reads.
         intent.putExtra(EXTRA_CROSSPROMO_LAUNCH_PARAM, crossPromoSource);
         startActivity( intent );
      }
   }

   public String GetCrossPromoSource()
   {
      Intent intent = getIntent();
      String result = intent.getStringExtra(EXTRA_CROSSPROMO_LAUNCH_PARAM);
      // Returns an empty string instead of null when the launch carried no cross-promo source, so
      // callers need no null check.
      return result != null ? result : "";
   }

   private static final String EXTRA_CROSSPROMO_LAUNCH_PARAM = "CrossPromoSource";

   @Override
   protected void onStart()
   {
      Log.d( TAG, "ExtendedUnityPlayerActivity.onStart..." );

      // The flag and the notification visibility are set before super.onStart, so both already
      // read true while Unity's start handling runs.
      isApplicationActive = true;
      UnityNotifications.Instance().onStart();
      super.onStart();

      Log.d( TAG, "ExtendedUnityPlayerActivity.onStart done" );
   }

   @Override
   protected void onResume()
   {
      Log.d( TAG, "ExtendedUnityPlayerActivity.onResume..." );
      super.onResume();

      SolrarelPlayGamesService.getInstance().onResume();

      // Purchases are queried on every resume, but only once the billing side reports them
      // available.
      if( SolrarelIAP.getInstance().isPurchasesAvailable() )
         SolrarelIAP.getInstance().queryPurchases();

      Log.d( TAG, "ExtendedUnityPlayerActivity.onResume done" );
   }

   @Override
   protected void onStop()
   {
      Log.d( TAG, "ExtendedUnityPlayerActivity.onStop..." );

      isApplicationActive = false;
      UnityNotifications.Instance().onStop();
      super.onStop();

      Log.d( TAG, "ExtendedUnityPlayerActivity.onStop done" );
   }

   @Override
   protected void onDestroy()
   {
      Log.d( TAG, "ExtendedUnityPlayerActivity.onDestroy, killing this process..." );
      // The process ends here, so static state such as UnityNotifications.instance starts empty on
      // the next launch.
      android.os.Process.killProcess(android.os.Process.myPid());
      Log.d( TAG, "ExtendedUnityPlayerActivity.onDestroy, killed this process" );
      super.onDestroy();
   }

   @Override
   protected void onNewIntent( Intent launchIntent )
   {
      Log.d( TAG, "onNewIntent" );

      super.onNewIntent( launchIntent );
      Bundle bundle = launchIntent.getExtras();
      if( bundle != null )
      {
         String messageID = bundle.getString( "google.message_id" );
         String messageIDother = null;
         if( messageID == null )
         {
            messageIDother = bundle.getString( "message_id" );
         }

         // The fallback key is read only when the Google key is absent, so this branch runs
         // exactly when google.message_id is present.
         if( messageID != null && messageIDother == null )
         {
            // Rebuilds the intent as a c2dm RECEIVE carrying the original extras and data, so
            // Firebase's forwarding service can process the message.
            Intent intent = new Intent(this, MessageForwardingService.class );
            intent.setAction("com.google.android.c2dm.intent.RECEIVE");
            intent.putExtras(launchIntent);
            intent.setData(launchIntent.getData());
            Log.d( TAG, "onNewIntent startService MessageForwardingService" );
            startService(intent);
         }
         // Replacing the stored intent lets GetCrossPromoSource and UnityNotifications.Init read
         // the newest launch's extras. It is skipped when the intent has no extras.
         setIntent(launchIntent);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }
}
