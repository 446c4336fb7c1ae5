/*
 * Tests the history list and its detail screen against real files. Records.write puts reading
 * files in the app's storage, and notes live in the PRE_NOTE preferences, keyed by the record's
 * start time in milliseconds as text. open waits until the loading view is gone before any check.
 * Rows are reached by adapter position, so they must already be laid out. Expected times are built
 * with the same pattern and the default locale and time zone.
 */
package com.lordavia.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.mi.soundmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import utils.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * The two start times are 600000 ms (ten minutes) apart, so NEW is expected first in the list.
     */
    private static final long OLD = 1700000000000L;
    private static final long NEW = 1700000600000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences notes = context.getSharedPreferences("PRE_NOTE", Context.MODE_PRIVATE);
    /**
     * Uses the same pattern as ExcelWriter, in the default locale and time zone.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private HistoryActivity open() throws InterruptedException {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Records.waitUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity;
    }

    private static View row(HistoryActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rl_history);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and this
        // line would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsRecordsNewestFirstWithTimesAndNotes() throws Exception {
        Records.write(context, OLD, new float[]{50});
        // The end-time assertion below expects the start plus 1000 ms per reading, so these two
        // readings give NEW + 2000.
        Records.write(context, NEW, new float[]{60, 61});
        notes.edit().putString(String.valueOf(OLD), "办公室").commit();

        HistoryActivity activity = open();

        // tv is the empty-list text and is expected to be hidden when records exist.
        assertEquals(View.GONE, activity.findViewById(R.id.tv).getVisibility());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rl_history)).getAdapter().getItemCount());
        assertEquals(format.format(NEW), text(row(activity, 0), R.id.tv_start));
        assertEquals(format.format(NEW + 2000), text(row(activity, 0), R.id.tv_end));
        // A record without a note is expected to show an empty note text.
        assertEquals("", text(row(activity, 0), R.id.tv_note));
        assertEquals(format.format(OLD), text(row(activity, 1), R.id.tv_start));
        assertEquals("办公室", text(row(activity, 1), R.id.tv_note));
    }

    @Test
    public void withoutRecordsTheEmptyTextShows() throws Exception {
        HistoryActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv).getVisibility());
    }

    @Test
    public void aNoteIsSavedAndShownButAnEmptyOneIsRefused() throws Exception {
        Records.write(context, OLD, new float[]{50});
        HistoryActivity activity = open();

        row(activity, 0).findViewById(R.id.note).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty field is expected to show the input_null toast, keep the dialog
        // open and store nothing.
        dialog.findViewById(R.id.create_confirm).performClick();
        assertEquals(context.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(notes.contains(String.valueOf(OLD)));

        ((EditText) dialog.findViewById(R.id.create_note)).setText("地铁");
        dialog.findViewById(R.id.create_confirm).performClick();
        // The row is polled because the test does not assume the refresh happens inside the click.
        Records.waitUntil(() -> "地铁".equals(text(row(activity, 0), R.id.tv_note)));
        assertFalse(dialog.isShowing());
        assertEquals("地铁", notes.getString(String.valueOf(OLD), null));

        // Reopening for a record that has a note is expected to show the update title with the
        // note filled in.
        row(activity, 0).findViewById(R.id.note).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.update_note), text(change.findViewById(android.R.id.content), R.id.group_title));
        assertEquals("地铁", text(change.findViewById(android.R.id.content), R.id.create_note));
    }

    @Test
    public void deletingARecordRemovesItsFilesNoteAndRow() throws Exception {
        // Photo and video paths go into the readings file, and the audio follows the OLD + .m4a
        // name in the record folder. All three are expected to go with the record.
        File photo = Records.file(context.getExternalFilesDir("photo").getPath(), "p.jpg", new byte[8], OLD);
        File video = Records.file(context.getExternalFilesDir("video").getPath(), "v.mp4", new byte[8], OLD);
        File oldText = Records.write(context, OLD, new float[]{50, 52}, photo.getPath(), video.getPath());
        File oldAudio = Records.file(StorageHelper.getRecordDir(context), OLD + ".m4a", new byte[8], OLD);
        // A second record checks that deletion touches only the chosen one.
        File newText = Records.write(context, NEW, new float[]{60});
        notes.edit().putString(String.valueOf(OLD), "办公室").commit();
        HistoryActivity list = open();

        // Row 1 is OLD, because the newer record is listed first.
        row(list, 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Robolectric records the started activity without launching it, so the detail screen is
        // built from that intent.
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, started.intent).setup().get();
        Records.waitUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        detail.findViewById(R.id.tv_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the confirm finish before the file checks.
        ShadowLooper.idleMainLooper();

        assertTrue(detail.isFinishing());
        assertFalse(oldText.exists());
        assertFalse(oldAudio.exists());
        assertFalse(photo.exists());
        assertFalse(video.exists());
        assertNull(notes.getString(String.valueOf(OLD), null));
        assertTrue(newText.exists());

        // The detail screen's result is passed back to the list by hand, and the list is then
        // expected to reload down to one row.
        shadowOf(list).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Records.waitUntil(() -> ((RecyclerView) list.findViewById(R.id.rl_history)).getAdapter().getItemCount() == 1);
        // The remaining row is expected to be the NEW record.
        assertEquals(format.format(NEW), text(row(list, 0), R.id.tv_start));
    }
}
