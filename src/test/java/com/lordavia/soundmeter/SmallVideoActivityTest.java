/*
 * Checks the screen that hosts a fragment tagged "fragment_short_play". The fragment must sit in
 * main_frame, and the back button must finish the activity. Recreating the activity must leave
 * exactly one such fragment. When ShortPlayManager reports no content, a toast appears and nothing
 * is added. The ShortPlayManager singleton outlives each test, so tearDown restores it.
 */
package com.lordavia.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.lordavia.ad.ShortPlayManager;
import com.lordavia.mi.soundmeter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallVideoActivityTest {

    @After
    public void tearDown() {
        // One test switches availability off; without this reset the next test in the same process
        // would still see it off.
        ShortPlayManager.getInstance().setAvailable(true);
        ShortPlayManager.getInstance().onDestroy();
    }

    @Test
    public void showsShortPlayFragmentAndBackCloses() {
        SmallVideoActivity activity = Robolectric.buildActivity(SmallVideoActivity.class).setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("fragment_short_play");
        assertTrue(fragment.isAdded());
        // The parent of the fragment's root view being main_frame shows that the fragment was
        // placed in that container.
        assertSame(activity.findViewById(R.id.main_frame), fragment.getView().getParent());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneShortPlayFragment() {
        ActivityController<SmallVideoActivity> controller = Robolectric.buildActivity(SmallVideoActivity.class).setup();
        // recreate destroys and rebuilds the activity, and the fragment manager restores the saved
        // fragment into the new instance.
        controller.recreate();

        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("fragment_short_play");
        // A count of exactly one shows the recreated activity did not add a second fragment on top
        // of the restored one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertSame(controller.get().findViewById(R.id.main_frame), fragment.getView().getParent());
    }

    @Test
    public void withoutContentShowsToastAndAddsNothing() {
        ShortPlayManager.getInstance().setAvailable(false);
        SmallVideoActivity activity = Robolectric.buildActivity(SmallVideoActivity.class).setup().get();

        // The toast text must match the app's string character for character.
        assertEquals("短剧加载失败！", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_short_play"));
    }
}
