/*
 * Robolectric tests for the history detail screen. Each test stores one record through Records
 * under the timestamp key NAME, then opens HistoryDetailActivity with that key as the string extra
 * "NAME". The tests check the statistics labels, the photo and video lists, the chart's drawn
 * points and labels, playback through ShadowMediaPlayer, the report dialog and the chart share.
 * Every test waits for the loading view to become GONE before it asserts anything about the
 * screen.
 */
package com.lordavia.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.lordavia.mi.soundmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dialogs.ReportDialog;
import utils.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailActivityTest {
    /**
     * Serves both as the record key and as the millisecond timestamp for file times and the
     * chart's time label; the first test formats this same value as HH:mm:ss.
     */
    private static final long NAME = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the full create, start and resume cycle. The helper then blocks until the
     * loading view is GONE, so callers only read views that are filled in.
     */
    private HistoryDetailActivity open() throws InterruptedException {
        Intent intent = new Intent(context, HistoryDetailActivity.class).putExtra("NAME", String.valueOf(NAME));
        HistoryDetailActivity activity = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        Records.waitUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Reads a TextView's text under any root view, so the same helper works for the activity and
     * for the report dialog's window.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up from the decor view, which covers every view in the activity window.
     */
    private static String text(HistoryDetailActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void detailShowsStatsChartPhotosAndNoVideo() throws Exception {
        // Photos go in the app's external "photo" folder with times NAME and NAME+2000.
        // Records.write gets null in the middle slot, so the record has two photos and no video.
        String photoDir = context.getExternalFilesDir("photo").getPath();
        File first = Records.file(photoDir, "1.jpg", new byte[8], NAME);
        File second = Records.file(photoDir, "2.jpg", new byte[8], NAME + 2000);
        Records.write(context, NAME, new float[]{40, 55, 48}, first.getPath(), null, second.getPath());

        HistoryDetailActivity activity = open();

        // Expected average: (40 + 55 + 48) / 3 = 47.666..., shown with one decimal as 47.7.
        assertEquals("最大值：55.0", text(activity, R.id.tv_max));
        assertEquals("最小值：40.0", text(activity, R.id.tv_min));
        assertEquals("平均值：47.7", text(activity, R.id.tv_avg));
        // Two photo paths give two photo rows, so the empty-photo view hides while the empty-video
        // view shows in place of the video list.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rl_photo)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_photo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_video).getVisibility());

        // The chart draws a point per reading and each x label on two lines (date, then time).
        LineChart chart = activity.findViewById(R.id.chart);
        // Draws the chart into a bitmap of its own laid-out size, so the shadow canvas records
        // every circle and text draw call.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        // One circle per reading: three readings give three circles.
        assertEquals(3, drawn.getCirclePaintHistoryCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // The failure message lists every drawn text. Matching the time on its own works because
        // date and time are drawn as separate texts.
        assertTrue(texts.toString(), texts.contains(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(NAME)));

        ((RecyclerView) activity.findViewById(R.id.rl_photo)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the second photo row starts the viewer. The intent must carry the clicked
        // position and the full path list so the viewer opens at index 1.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoOrVideoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("photo_position", -1));
        assertEquals(second.getPath(), viewer.getStringArrayListExtra("photos").get(1));
    }

    @Test
    public void withoutARecordNameOnlyAToastShows() {
        // No extras, so no record name reaches the screen; the only outcome checked is the file_no
        // toast.
        Robolectric.buildActivity(HistoryDetailActivity.class).setup();

        assertEquals(context.getString(R.string.file_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutARecordingPlaybackIsOff() throws Exception {
        // One reading and no .wav file in the record folder.
        Records.write(context, NAME, new float[]{40});

        HistoryDetailActivity activity = open();

        // With nothing to play, the play button is disabled and the total-time label shows the
        // recording string instead of a duration.
        assertFalse(activity.findViewById(R.id.btn_play).isEnabled());
        assertEquals(context.getString(R.string.recording), text(activity, R.id.tv_total));
    }

    @Test
    public void playAdvancesTheTimeAndTheChartAndSeekBarSeek() throws Exception {
        // Eight readings give chart x values 0 through 7.
        Records.write(context, NAME, new float[]{40, 41, 42, 43, 44, 45, 46, 47});
        // The .wav holds only zero bytes. ShadowMediaPlayer takes its length from the media info
        // registered for that path: here 10000 ms with no preparation delay.
        File wav = Records.file(StorageHelper.getRecordDir(context), NAME + ".wav", new byte[64], NAME);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        HistoryDetailActivity activity = open();
        // 10000 ms formats as minutes:seconds, 00:10.
        assertEquals("00:10", text(activity, R.id.tv_total));

        activity.findViewById(R.id.btn_play).performClick();
        // 2100 ms of main-looper time moves the current label to 00:02; the next click toggles the
        // play button back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", text(activity, R.id.tv_current));
        activity.findViewById(R.id.btn_play).performClick();

        // Reading 5 is 5 s in: the player seeks to 4540 ms, shown 600 ms ahead.
        LineChart chart = activity.findViewById(R.id.chart);
        // pixelX(5) turns chart x value 5 into screen pixels. The tap lands 3 px right of that
        // point at y 50, close enough for the chart to pick reading 5.
        float x = chart.getTransformer(YAxis.AxisDependency.LEFT).pixelX(5);
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 3, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 3, 50, 0));
        // Runs the work posted after the tap, which updates the time label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:05", text(activity, R.id.tv_current));

        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // setProgress alone reports fromUser false, so the listener is called directly with true,
        // as a drag would.
        seekBar.setProgress(7000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 7000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 00:08 is one second past the 7000 ms seek, so the time keeps counting after a user seek.
        assertEquals("00:08", text(activity, R.id.tv_current));
    }

    @Test
    public void reportShowsTheHeaderStatsAndEveryReading() throws Exception {
        // Uses the same three readings as the detail test, so the report's max, min and average
        // must match the labels on the screen.
        Records.write(context, NAME, new float[]{40, 55, 48});
        HistoryDetailActivity activity = open();

        activity.findViewById(R.id.tv_report).performClick();
        // Waits for the latest dialog to be a ReportDialog specifically, not any dialog, before
        // reading its views.
        Records.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReportDialog);

        Dialog report = ShadowDialog.getLatestDialog();
        String stats = text(report.getWindow().getDecorView(), R.id.tv_report_stats);
        assertTrue(stats, stats.contains(text(activity, R.id.tv_max)));
        assertTrue(stats, stats.contains(text(activity, R.id.tv_min)));
        assertTrue(stats, stats.contains(text(activity, R.id.tv_avg)));
        // One line per reading in stored order: three lines, and the second ends with 55.0 dB.
        String[] readings = text(report.getWindow().getDecorView(), R.id.tv_report_readings).split("\n");
        assertEquals(3, readings.length);
        assertTrue(readings[1], readings[1].endsWith("55.0 dB"));
    }

    @Test
    public void shareStartsAChooserWithTheChartPngThroughTheFileProvider() throws Exception {
        Records.forgetSharedPaths();
        Records.write(context, NAME, new float[]{40, 55, 48});
        HistoryDetailActivity activity = open();

        activity.findViewById(R.id.tv_share_chart).performClick();
        // The chooser is only checked once some activity has been started, so the test waits for
        // it.
        Records.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent is wrapped inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the file provider authority and its cache path to point at
        // chart_temp.png in the cache folder, and that file must be non-empty.
        assertEquals("content://com.lordavia.mi.soundmeter.fileprovider/cache/chart_temp.png", uri.toString());
        assertTrue(new File(context.getCacheDir(), "chart_temp.png").length() > 0);
    }
}
