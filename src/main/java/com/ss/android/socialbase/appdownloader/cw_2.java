/*
 * j finishes the given activity unless it is null or already finishing, so repeated calls do
 * nothing.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;

/** Closes a download jump screen; safe to call again once it is closing. */
public class cw_2 {
    public static void j(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
