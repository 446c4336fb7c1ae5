/*
 * Drives the splash screen by advancing the main looper's clock. Nothing is started before
 * SPLASH_TIME has passed. After that, a launcher start opens HistoryActivity and finishes the
 * splash, while the resume action only finishes it.
 */
package com.lordavia.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSplashThenOpensHistory() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // No activity has started yet because the splash delay has not elapsed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advances the paused looper by exactly SPLASH_TIME, which runs the delayed task.
        ShadowLooper.idleMainLooper(SplashActivity.SPLASH_TIME, TimeUnit.MILLISECONDS);

        assertEquals(HistoryActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void resumeActionShowsSplashAndCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent("MVT_ACTION_RESUME_SPLASH_SHOW")).setup().get();

        ShadowLooper.idleMainLooper(SplashActivity.SPLASH_TIME, TimeUnit.MILLISECONDS);

        // The resume action starts nothing and only closes the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
