/*
 * Caches the saved calibration factor in a static field; update needs the preference store opened
 * first, as MyApp.onCreate does.
 */
package calibration;

import prefs.PreferenceHelper;

/** Holds the calibration factor that the meter adds to its readings, as last saved. */
public class FactorUpdater {
    /**
     * Stays 0 until update first runs.
     */
    private static float factor;

    /** Reads the saved "factor_sound" into the value the meter uses. */
    public static void update() {
        factor = PreferenceHelper.getFloat("factor_sound");
    }

    public static float getFactor() {
        return factor;
    }
}
