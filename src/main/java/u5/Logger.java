/*
 * Sends messages to the debug log level under one fixed tag.
 */
package u5;

import android.util.Log;

/** The app's debug log. */
public class Logger {
    private static final String TAG = "SoundMeter";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
