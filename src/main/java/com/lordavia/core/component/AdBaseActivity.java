/*
 * A static lifecycle listener, registered on the Application from onCreate, tracks the activities
 * between start and stop. When that set empties other than for a configuration change, the app
 * counts as in the background. Permission requests keep their callback and full permission list
 * under the request code until onRequestPermissionsResult removes both.
 */
package com.lordavia.core.component;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the app's screens: asks for runtime permissions with one callback per request, and
 * calls {@link #onReturnToForeground()} on the first screen started after the app was in the
 * background.
 */
public class AdBaseActivity extends AppCompatActivity {

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions, boolean hasPermissionDenied);
    }

    private static final Set<Activity> startedActivities = new HashSet<>();
    private static boolean inBackground;
    private static Application tracked;
    private static final Application.ActivityLifecycleCallbacks foregroundTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // Computed before adding: if screen A stops (set empties, flag set) and then starts
            // again, A gets the call; a second screen started right after finds the set non-empty
            // and gets nothing.
            boolean returning = startedActivities.isEmpty() && inBackground;
            startedActivities.add(activity);
            if (returning) {
                inBackground = false;
                // The flag is cleared even when the returning activity is not one of these, so
                // that return calls nothing.
                if (activity instanceof AdBaseActivity) {
                    ((AdBaseActivity) activity).onReturnToForeground();
                }
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // remove is false for an activity never recorded, such as one started before
            // registration, so it cannot set the flag; a rotation stops the screen without marking
            // the app as in the background.
            if (startedActivities.remove(activity) && startedActivities.isEmpty() && !activity.isChangingConfigurations()) {
                inBackground = true;
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    /**
     * Reusing a code while an earlier request still waits replaces that callback, which is then
     * never called.
     */
    private final Map<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();
    /**
     * Every permission of each waiting request, already granted ones included.
     */
    private final Map<Integer, List<String>> requestedPermissions = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Once per Application object (a test host makes a new one each test, over the same statics).
        if (tracked != getApplication()) {
            tracked = getApplication();
            startedActivities.clear();
            inBackground = false;
            tracked.registerActivityLifecycleCallbacks(foregroundTracker);
        }
        super.onCreate(savedInstanceState);
    }

    /** Called when the app comes back from the background with this screen in front. */
    protected void onReturnToForeground() {
    }

    /**
     * Requests the permissions of the map (permission to its description) that are not granted
     * yet; the callback gets the granted and denied ones, at once when nothing needs asking.
     */
    public void checkAndRequestPermissions(int requestCode, Map<String, String> permissionsDesc, PermissionCallback callback) {
        // Only permissions not granted yet go to the system dialog.
        List<String> missing = new ArrayList<>();
        for (String permission : permissionsDesc.keySet()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // The callback runs before this method returns, with every key granted and
            // hasPermissionDenied false; an empty map ends here too.
            callback.onPermissionResult(requestCode, new ArrayList<>(permissionsDesc.keySet()), new ArrayList<>(), false);
            return;
        }
        permissionCallbacks.put(requestCode, callback);
        // The whole key list is kept, not only the missing ones, so permissions granted earlier
        // are reported as granted.
        requestedPermissions.put(requestCode, new ArrayList<>(permissionsDesc.keySet()));
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // remove lets each callback run at most once; an unknown or already answered code returns
        // quietly.
        PermissionCallback callback = permissionCallbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        // Those not in this request were granted before it.
        List<String> granted = requestedPermissions.remove(requestCode);
        List<String> denied = new ArrayList<>();
        // Example: with CAMERA already granted, only RECORD_AUDIO is asked; if refused, granted is
        // [CAMERA], denied is [RECORD_AUDIO] and the flag is true.
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted.remove(permissions[i]);
                denied.add(permissions[i]);
            }
        }
        callback.onPermissionResult(requestCode, granted, denied, !denied.isEmpty());
    }
}
