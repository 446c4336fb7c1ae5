/*
 * Truncates to whole seconds, so 125999 ms gives 02:05. Minutes keep counting past 59, so 3600000
 * ms gives 60:00.
 */
package utils;

import java.util.Locale;

/** Formats a playback time in milliseconds as mm:ss. */
public class TimeFormatter {
    public static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
