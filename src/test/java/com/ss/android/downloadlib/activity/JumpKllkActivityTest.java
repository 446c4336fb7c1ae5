/*
 * Starts JumpKllkActivity with the package name under extra "p" and a long under "id", and checks
 * four outcomes. An installed launcher package is started and the activity finishes. With config
 * "ab" set to 1, the package is still started but the activity stays open. With "dl" true, a "bk"
 * URL and no installed app, exactly one DownloadManager request is enqueued and nothing starts. A
 * null package or an id of 0 finishes with no start and no download. The "ab" config entry is
 * global, so it is removed after every test.
 */
package com.ss.android.downloadlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class JumpKllkActivityTest {

    @After
    public void resetConfig() {
        ConfigManager.getConfig().remove("ab");
    }

    private JumpKllkActivity start(Intent intent) {
        // Only create() runs, so the assertions see exactly what onCreate did.
        return Robolectric.buildActivity(JumpKllkActivity.class, intent).create().get();
    }

    private static Intent jump(String pkg, long id) {
        // The id is passed as a long, so it is stored as a long extra.
        return new Intent(RuntimeEnvironment.getApplication(), JumpKllkActivity.class).putExtra("p", pkg).putExtra("id", id);
    }

    private static void installApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers an activity with a MAIN/LAUNCHER filter so a launch-intent lookup for the
        // package can find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void opensTheInstalledPackageAndCloses() {
        installApp("com.example.game");
        JumpKllkActivity activity = start(jump("com.example.game", 7));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.game", started.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staysOpenWhenTheConfigKeepsIt() throws Exception {
        installApp("com.example.game");
        ConfigManager.getConfig().put("ab", 1);
        JumpKllkActivity activity = start(jump("com.example.game", 7));

        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // The activity is expected not to be finishing.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void downloadsTheBackupUrlAndCloses() {
        // installApp is not called, so the package is absent from this test's package manager.
        JumpKllkActivity activity = start(jump("com.example.game", 7)
                .putExtra("dl", true).putExtra("bk", "https://example.com/game.apk"));

        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Exactly one request is enqueued, and its URI is the "bk" URL.
        assertEquals(1, shadow.getRequestCount());
        assertEquals(Uri.parse("https://example.com/game.apk"), shadowOf(shadow.getRequest(0)).getUri());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutPackageOrId() {
        installApp("com.example.game");
        // This intent carries "dl" and "bk" as well, so the zero request count below shows that a
        // null package stops the download path too.
        JumpKllkActivity noPackage = start(jump(null, 7).putExtra("dl", true).putExtra("bk", "https://example.com/game.apk"));
        JumpKllkActivity noId = start(jump("com.example.game", 0));

        assertTrue(noPackage.isFinishing());
        assertTrue(noId.isFinishing());
        assertNull(shadowOf(noPackage).getNextStartedActivity());
        assertNull(shadowOf(noId).getNextStartedActivity());
        // Both activities use the application's single DownloadManager, so zero covers both
        // starts.
        assertEquals(0, shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
