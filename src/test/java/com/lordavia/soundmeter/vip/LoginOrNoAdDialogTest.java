/*
 * Exercises LoginOrNoAdDialog in two modes chosen by the prefs it is built with. With null prefs
 * it shows a no-ads prompt whose button opens the VIP page. With the app's prefs it shows a login
 * prompt, which is skipped on first open and then limited to once a day by a stored timestamp.
 * showIfDue and click both idle the main looper so fragment transactions and activity starts
 * settle before asserting. The VipManager, AccountManager and AdManager singletons outlive each
 * test, so the @After method resets them.
 */
package com.lordavia.soundmeter.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.commonui.account.act.EmailLoginActivity;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.mi.soundmeter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AccountManager;
import g5.InterstitialAd;
import w6.AppPrefs;
import z6.VipManager;

@RunWith(RobolectricTestRunner.class)
public class LoginOrNoAdDialogTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * JUnit makes a new test instance per test method, so every test gets a new activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * This is the same preferences file, named by AppPrefs.PREFS_NAME, that the dialog reads.
     */
    private final SharedPreferences prefs = activity.getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE);

    private LoginOrNoAdDialog showIfDue(SharedPreferences prefs) {
        LoginOrNoAdDialog dialog = new LoginOrNoAdDialog(activity, prefs);
        dialog.showIfDue(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void click(LoginOrNoAdDialog dialog, int id) {
        // requireView throws if the dialog's view has not been created, so a dialog that was never
        // shown fails here.
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetStandIns() {
        VipManager.getInstance().setCanOpenVip(true);
        AccountManager.getInstance().setEmailAccount(false);
        AdManager.getInstance().setAdStrategy("ENTRY_AD_INTERSTITIAL", null);
    }

    @Test
    public void noAdPromptOpensTheVipPage() {
        LoginOrNoAdDialog dialog = showIfDue(null);
        // With null prefs the prompt shows without any first-open or daily check.
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("开通会员，去除广告", ((TextView) dialog.requireView().findViewById(R.id.tv_login_title)).getText().toString());
        click(dialog, R.id.login);
        assertFalse(dialog.isAdded());
        assertEquals(BeComeVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAdPromptOpensNothingWhenVipCannotBeOpened() {
        VipManager.getInstance().setCanOpenVip(false);
        LoginOrNoAdDialog dialog = showIfDue(null);
        click(dialog, R.id.login);
        assertFalse(dialog.isAdded());
        // With VIP opening turned off, the button still dismisses the dialog but starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closingShowsTheEntryInterstitial() {
        AdManager.getInstance().setAdStrategy("ENTRY_AD_INTERSTITIAL", new AdStrategy("ENTRY_AD_INTERSTITIAL", true));
        // The previous interstitial is captured so assertNotSame can prove that closing showed a
        // new one.
        InterstitialAd before = InterstitialAd.getLastShown();
        LoginOrNoAdDialog dialog = showIfDue(null);
        click(dialog, R.id.close);
        assertFalse(dialog.isAdded());
        assertNotSame(before, InterstitialAd.getLastShown());
        assertEquals("ENTRY_AD_INTERSTITIAL", InterstitialAd.getLastShown().getPlacement());
    }

    @Test
    public void loginPromptNotOnFirstOpenThenAtMostDaily() {
        // Empty prefs count as a first open, so the login prompt is not shown.
        assertFalse(showIfDue(prefs).isAdded());

        prefs.edit().putBoolean("KEY_IS_FIRST_OPEN_APP", false).commit();
        LoginOrNoAdDialog dialog = showIfDue(prefs);
        assertTrue(dialog.isAdded());
        // Showing the prompt stores the current time. The check allows a minute for slow test
        // runs.
        long shownAt = prefs.getLong("KEY_DIALOG_LOGIN_LAST_TIME", 0);
        assertTrue(System.currentTimeMillis() - shownAt < 60_000);
        assertEquals("登录账号", ((TextView) dialog.requireView().findViewById(R.id.tv_login_title)).getText().toString());
        click(dialog, R.id.close);

        // The stored time is still within the same day, so the prompt stays hidden.
        assertFalse(showIfDue(prefs).isAdded());

        // Back-dating by exactly one day makes the prompt due again: shownAt T becomes T -
        // 86,400,000.
        prefs.edit().putLong("KEY_DIALOG_LOGIN_LAST_TIME", shownAt - DAY).commit();
        assertTrue(showIfDue(prefs).isAdded());
    }

    @Test
    public void loginPromptOpensTheLoginScreenOfTheAccountType() {
        prefs.edit().putBoolean("KEY_IS_FIRST_OPEN_APP", false).commit();
        click(showIfDue(prefs), R.id.login);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An email account changes the target to EmailLoginActivity. Resetting the timestamp to 0
        // passes the daily check again.
        AccountManager.getInstance().setEmailAccount(true);
        prefs.edit().putLong("KEY_DIALOG_LOGIN_LAST_TIME", 0).commit();
        LoginOrNoAdDialog dialog = showIfDue(prefs);
        click(dialog, R.id.login);
        assertFalse(dialog.isAdded());
        assertEquals(EmailLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
