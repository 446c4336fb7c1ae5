/*
 * Tests the exit dialog's two faces. Before the user has rated, it shows a rate prompt whose
 * confirm opens the store. After rating, it shows a plain exit confirm with an ad slot. The rated
 * state comes from RatingHelper's preferences flag, and the ad from the exit_menu strategy on
 * AdManager's shared instance. resetAds clears that strategy after each test so it cannot leak
 * into the next one.
 */
package com.lordavia.core.component.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rating.RatingHelper;

@RunWith(RobolectricTestRunner.class)
public class BottomExitDialogFragmentTest {
    /**
     * JUnit builds a new test instance for each method, so every test gets a fresh host activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private View show(BottomExitDialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "exit");
        // Idling the main looper runs the pending fragment transaction, so requireView finds the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.requireView();
    }

    @After
    public void resetAds() {
        AdManager.getInstance().setAdStrategy("exit_menu", null);
    }

    @Test
    public void beforeRatingOffersTheStorePageThenExitConfirmWithTheExitAd() {
        BottomExitDialogFragment dialog = new BottomExitDialogFragment();
        View view = show(dialog);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rate_prompt_layout).getVisibility());
        // Confirming on the rate prompt is expected to open this package's store page, dismiss
        // only the dialog and set the rated flag.
        view.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lordavia.mi.soundmeter", store.getDataString());
        assertFalse(dialog.isAdded());
        assertFalse(activity.isFinishing());
        assertTrue(RatingHelper.hasRated(activity));

        // The second phase reuses the same activity, which is now rated and has a showing
        // strategy.
        AdManager.getInstance().setAdStrategy("exit_menu", new AdStrategy("exit_menu", true));
        view = show(new BottomExitDialogFragment());
        assertEquals(View.GONE, view.findViewById(R.id.rate_prompt_layout).getVisibility());
        assertEquals("确定退出", ((Button) view.findViewById(R.id.btn_sure)).getText().toString());
        ViewGroup ad = view.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Exactly one child is expected: the ad view added to the container.
        assertEquals(1, ad.getChildCount());
        view.findViewById(R.id.btn_sure).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithoutRatingFinishes() {
        // Before rating, cancel is expected to leave the app and not set the flag.
        show(new BottomExitDialogFragment()).findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(RatingHelper.hasRated(activity));
    }

    @Test
    public void afterRatingCancelStaysAndNoAdWithoutAShowingStrategy() {
        // Sets the flag through the real helper; this also fires a store intent, which the test
        // ignores.
        RatingHelper.goToRate(activity);
        // A strategy set to false is expected to keep the ad slot hidden.
        AdManager.getInstance().setAdStrategy("exit_menu", new AdStrategy("exit_menu", false));
        BottomExitDialogFragment dialog = new BottomExitDialogFragment();
        View view = show(dialog);
        assertEquals(View.GONE, view.findViewById(R.id.ad_container).getVisibility());
        view.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertFalse(activity.isFinishing());
    }
}
