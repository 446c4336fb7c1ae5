/*
 * Keeps a did-rate flag in the shared preferences file and opens the store listing for this
 * package. hasRated reads the flag that goToRate sets.
 */
package rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import u5.Logger;
import w6.AppPrefs;

/** The rate prompt's helper: opens the app's store page and remembers that the user went there. */
public class RatingHelper {
    private static final String KEY_HAS_RATED = "KEY_HAS_RATED";

    public static boolean hasRated(Activity activity) {
        return activity.getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_HAS_RATED, false);
    }

    public static void goToRate(Activity activity) {
        // The flag is written before the launch, so it stays true even when no store app can open
        // the link.
        activity.getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_HAS_RATED, true).apply();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // The listing starts in its own task instead of on top of the caller's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("no app store: " + e.getMessage());
        }
    }
}
