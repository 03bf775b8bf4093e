/*
 * Builds the activity the way a launcher would. It asks the package manager for the package's
 * launch intent, loads the class that intent names, and runs Robolectric's create, start and
 * resume sequence through setup().
 */
package org.bitspark.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here (README): launches the activity that the manifest
 * names for the launcher, as a user's launch does. Not a test: the login page's integrity check ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static Spark launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity carries the launcher category,
        // which would make the next line throw.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Idling runs the messages posted during setup, so that work has finished before callers
        // read the pages.
        shadowOf(getMainLooper()).idle();
        // Throws ClassCastException if the manifest's launcher is any activity other than Spark.
        return (Spark) activity;
    }

    @Test
    public void start() throws Exception {
        launch();
    }
}
