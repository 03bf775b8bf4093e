/*
 * Static helpers over one private preferences file named spark, fetched through
 * SpkApplication.instance on every call. SpkApplication.onCreate must therefore have run first, or
 * prefs() throws a NullPointerException.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.bitspark.android.SpkApplication;

public class PrefUtil {
    // The server's clock less this clock, set at sign-in.
    public static long timeOffset = 0;

    private static SharedPreferences prefs() {
        return SpkApplication.instance.getSharedPreferences("spark", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    // Puts and removals are seen at once; commit() writes them to disk.
    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void commit() {
        prefs().edit().commit();
    }
}
