package com.solrarel.example;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: launches the manifest's launcher activity, brings it to
 * resumed and prints the app's log. With a class name as argument it runs that class instead
 * (the example). Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        Class<?> app = args.length > 0 ? Class.forName(args[0]) : Start.class;
        Result result = new JUnitCore().run(app);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches the launcher activity and brings it to resumed, as the device's launcher does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("Started " + activity.getClass().getName() + ", state "
                + ((LifecycleOwner) activity).getLifecycle().getCurrentState());
        File files = activity.getFilesDir();
        for (String f : new String[] {"dazwint/5.0.4.cfg", "dazwint/L10n/5.0.4.l10n", "upd_state.txt"}) {
            File file = new File(files, f);
            System.out.println(f + ": " + (file.exists() ? file.length() + " bytes" : "missing"));
        }
    }
}
