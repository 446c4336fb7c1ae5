/*
 * Gives static access to one app-wide SharedPreferences file, the same file other helpers open
 * through AppPrefs.PREFS_NAME.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import w6.AppPrefs;

/** The app's settings store; MyApp initialises it at start. */
public class PreferenceHelper {
    /**
     * Null until init runs, so calling getFloat or putFloat before init throws a
     * NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static float getFloat(String key) {
        // A key that was never stored reads as 0.
        return prefs.getFloat(key, 0f);
    }

    public static void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
