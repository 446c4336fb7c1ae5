/*
 * Holds the one preferences file name that the settings and rating helpers share.
 */
package w6;

/** Names of the app's preferences. */
public class AppPrefs {
    public static final String PREFS_NAME = "sound_meter_prefs";
}
