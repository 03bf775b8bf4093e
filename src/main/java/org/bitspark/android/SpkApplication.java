/*
 * Stores the Application in a static field at creation, giving PrefUtil and Spark's toasts a
 * Context.
 */
package org.bitspark.android;

import android.app.Application;

public class SpkApplication extends Application {
    public static SpkApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
