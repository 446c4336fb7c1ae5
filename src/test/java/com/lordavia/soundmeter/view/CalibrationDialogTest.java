/*
 * Opens CalibrationDialog on a plain Activity and presses its plus, minus, OK and cancel buttons.
 * Each test checks the number shown, the saved "factor_sound" preference and FactorUpdater's
 * factor. Every call to open() builds a new activity and dialog. The final reopen in the first
 * test therefore reads only what the earlier OK persisted.
 */
package com.lordavia.soundmeter.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.lordavia.mi.soundmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calibration.FactorUpdater;
import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class CalibrationDialogTest {

    private AlertDialog open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalibrationDialog dialog = new CalibrationDialog();
        dialog.show(activity.getFragmentManager(), "calibration");
        // Runs the show transaction right away, so getDialog() is already created when it is
        // returned.
        activity.getFragmentManager().executePendingTransactions();
        return (AlertDialog) dialog.getDialog();
    }

    private String shown(AlertDialog dialog) {
        // The shown value is formatted with one decimal and a sign when non-zero: "0.0", "+2.0",
        // "-1.0".
        return ((TextView) dialog.findViewById(R.id.dlg_cali_num)).getText().toString();
    }

    @Test
    public void plusTwiceThenOkSavesTwoAndUpdatesTheMeter() {
        AlertDialog dialog = open();
        assertEquals("0.0", shown(dialog));
        dialog.findViewById(R.id.dlg_btn_add).performClick();
        dialog.findViewById(R.id.dlg_btn_add).performClick();
        // Each plus adds 1, going from 0.0 to +1.0 to +2.0.
        assertEquals("+2.0", shown(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the OK handler, such as the toast, runs before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2f, PreferenceHelper.getFloat("factor_sound"), 0f);
        assertEquals(2f, FactorUpdater.getFactor(), 0f);
        assertEquals("校准成功", ShadowToast.getTextOfLatestToast());
        // Opened again, it starts from the saved value.
        assertEquals("+2.0", shown(open()));
    }

    @Test
    public void cancelSavesNothing() {
        AlertDialog dialog = open();
        dialog.findViewById(R.id.dlg_btn_reduce).performClick();
        assertEquals("-1.0", shown(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel after one minus leaves both the preference and the factor at 0, so the -1.0 only
        // ever existed on screen.
        assertEquals(0f, PreferenceHelper.getFloat("factor_sound"), 0f);
        assertEquals(0f, FactorUpdater.getFactor(), 0f);
    }
}
