/*
 * Tests what the history screen shows when the app returns to the foreground, using one activity
 * controller cycled through pause, stop, restart, start and resume. The outcome depends on state
 * held in shared instances: ad strategies per placement, the VIP and cmcc flags, the user's mobile
 * number and the splash-again flag. All of these are reset after each test.
 * InterstitialAd.getLastShown keeps the latest ad shown, so tests compare it with the value from
 * before the cycle to tell whether a new ad appeared.
 */
package com.lordavia.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.vip.LoginOrNoAdDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import g5.InterstitialAd;
import h6.SplashSettings;
import z6.VipManager;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAdTest {
    /**
     * A new test instance per method gives every test its own freshly set-up history screen.
     */
    private final ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();

    /** Home, then back to the app: the history list comes to the front again. */
    private HistoryActivity backToForeground() {
        // The full stop and restart chain imitates leaving with Home and coming back.
        controller.pause().stop().restart().start().resume();
        // Idling runs work posted during the return before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void showAds(String placement) {
        AdManager.getInstance().setAdStrategy(placement, new AdStrategy(placement, true));
    }

    private LoginOrNoAdDialog dialog() {
        // Scans the activity's fragments for the dialog; null means it is not showing.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginOrNoAdDialog) {
                return (LoginOrNoAdDialog) f;
            }
        }
        return null;
    }

    @After
    public void resetStandIns() {
        AdManager.getInstance().setAdStrategy("interstitial", null);
        AdManager.getInstance().setAdStrategy("interstitial_cmcc", null);
        VipManager.getInstance().setVip(false);
        VipManager.getInstance().setCmccSupported(false);
        VipManager.getInstance().getUserInfo().setMobile(null);
        SplashSettings.getInstance().setShowSplashAgain(false);
    }

    @Test
    public void nonVipGetsTheInterstitialThenTheNoAdDialog() {
        showAds("interstitial");
        backToForeground();
        InterstitialAd ad = InterstitialAd.getLastShown();
        assertEquals("interstitial", ad.getPlacement());
        // While the interstitial is open, the no-ad dialog is expected not to be there yet.
        assertNull(dialog());

        // Closing the ad is expected to bring up the no-ad offer once the posted work runs.
        ad.close();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = dialog().requireView().findViewById(R.id.tv_login_title);
        assertEquals("开通会员，去除广告", title.getText().toString());
    }

    @Test
    public void cmccUserWithAMobileNumberGetsTheCmccInterstitial() {
        showAds("interstitial");
        showAds("interstitial_cmcc");
        // The cmcc interstitial is expected only when all three hold: its strategy is set, cmcc is
        // supported and a mobile number is present.
        VipManager.getInstance().setCmccSupported(true);
        VipManager.getInstance().getUserInfo().setMobile("13800000000");
        backToForeground();
        InterstitialAd ad = InterstitialAd.getLastShown();
        assertEquals("interstitial_cmcc", ad.getPlacement());

        ad.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginOrNoAdDialog.class, dialog().getClass());
    }

    @Test
    public void cmccFallsBackToTheRegularInterstitial() {
        showAds("interstitial");
        showAds("interstitial_cmcc");
        VipManager.getInstance().setCmccSupported(true);
        VipManager.getInstance().getUserInfo().setMobile("13800000000");
        backToForeground();
        InterstitialAd cmcc = InterstitialAd.getLastShown();
        // A failed cmcc load is expected to fall back to the regular placement at once.
        cmcc.fail("no fill");
        assertEquals("interstitial", InterstitialAd.getLastShown().getPlacement());

        // No CMCC ad to load, or no mobile number: the regular one.
        AdManager.getInstance().setAdStrategy("interstitial_cmcc", null);
        // getLastShown still holds the previous ad, so assertNotSame shows that this cycle showed
        // a new one.
        InterstitialAd before = InterstitialAd.getLastShown();
        backToForeground();
        assertNotSame(before, InterstitialAd.getLastShown());
        assertEquals("interstitial", InterstitialAd.getLastShown().getPlacement());

        showAds("interstitial_cmcc");
        // An empty number is expected to count the same as no number.
        VipManager.getInstance().getUserInfo().setMobile("");
        before = InterstitialAd.getLastShown();
        backToForeground();
        assertNotSame(before, InterstitialAd.getLastShown());
        assertEquals("interstitial", InterstitialAd.getLastShown().getPlacement());
    }

    @Test
    public void dueSplashReplacesTheInterstitial() {
        showAds("interstitial");
        SplashSettings.getInstance().setShowSplashAgain(true);
        InterstitialAd before = InterstitialAd.getLastShown();
        HistoryActivity activity = backToForeground();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is expected to be started with this resume action.
        assertEquals("MVT_ACTION_RESUME_SPLASH_SHOW", splash.getAction());
        // When the splash is due, no new interstitial is expected.
        assertSame(before, InterstitialAd.getLastShown());
    }

    @Test
    public void vipSeesNothing() {
        showAds("interstitial");
        VipManager.getInstance().setVip(true);
        InterstitialAd before = InterstitialAd.getLastShown();
        // A VIP user is expected to get no new ad, no started activity and no dialog.
        HistoryActivity activity = backToForeground();
        assertSame(before, InterstitialAd.getLastShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(dialog());
    }
}
