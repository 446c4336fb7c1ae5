/*
 * Robolectric tests for the photo and video viewer reached from PhotoAdapter and VideoAdapter
 * rows. A plain AppCompatActivity hosts the adapters. A row is bound and clicked, and the intent
 * it starts from the host is used to build PhotoOrVideoActivity; the controller is kept for pause
 * and resume. Video tests feed a 65 s duration through ShadowVideoView and ShadowMediaPlayer and
 * call the captured prepared, completion and error listeners by hand. Photo tests use small grey
 * JPEGs and check paging, the watermarked share copy and the failure on a missing file.
 */
package com.lordavia.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.adapter.PhotoAdapter;
import com.lordavia.soundmeter.adapter.VideoAdapter;
import com.lordavia.soundmeter.view.PhotoViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoOrVideoActivityTest {
    /**
     * Opaque mid grey with 0x80 in every channel, so a drawn watermark shows up as a large change
     * in the blue channel.
     */
    private static final int GREY = 0xFF808080;
    /**
     * Context for the adapters and parent of their rows; the intents the rows start are read from
     * its shadow.
     */
    private AppCompatActivity host;
    /**
     * Kept so tests can drive the viewer's lifecycle after opening it.
     */
    private ActivityController<PhotoOrVideoActivity> player;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Records.forgetSharedPaths();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Binds a row the way the detail screen's list does and returns its view. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private View bind(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        // Raw types let one helper bind both adapters. bindViewHolder runs the adapter's own bind
        // code, click listener included.
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private RecyclerView.ViewHolder create(RecyclerView.Adapter<?> adapter) {
        // The FrameLayout parent only serves inflation, and view type 0 is passed to every
        // adapter.
        return adapter.createViewHolder(new FrameLayout(host), 0);
    }

    /** A grey JPEG photo of the given width, or (width 0) a file that is no image. */
    private File file(String name, int width) throws Exception {
        // The file goes in the host's cache folder; the height is always 40 px, and only the width
        // varies.
        File f = new File(host.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (width == 0) {
                // Sixteen zero bytes, used for videos, whose length comes from the registered
                // media info rather than the file.
                out.write(new byte[16]);
            } else {
                Bitmap photo = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
                photo.eraseColor(GREY);
                // Saves the flat grey image as a quality-90 JPEG.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return f;
    }

    private PhotoOrVideoActivity openFrom(View row) {
        // The click must start an activity from the host; otherwise the intent below is null.
        row.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        player = Robolectric.buildActivity(PhotoOrVideoActivity.class, intent).setup();
        return player.get();
    }

    private PhotoOrVideoActivity openVideo(String path) throws Exception {
        VideoAdapter adapter = new VideoAdapter(host);
        adapter.setVideos(Arrays.asList(path));
        return openFrom(bind(adapter, create(adapter), 0));
    }

    private Intent awaitStarted(PhotoOrVideoActivity activity) throws Exception {
        // Polls up to 200 times at 25 ms, about 5 s, idling the main looper each round so work
        // posted back from other threads can run; returns null on timeout.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(25);
        }
        return null;
    }

    private String text(PhotoOrVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(PhotoOrVideoActivity activity) {
        // The drawable's source resource id tells the play and pause icons apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId();
    }

    /** Prepares a 65 s video as the player would and hands it to the screen. */
    private ShadowVideoView prepared(PhotoOrVideoActivity activity, String path, boolean playing) throws Exception {
        VideoView videoView = activity.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(videoView);
        // 65000 ms is set on the view and also registered as media info for the path with no
        // preparation delay, which prepare() needs for that data source.
        shadow.setDuration(65000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Starts the view before the prepared callback when the test wants playback already
        // running.
        if (playing) videoView.start();
        // Hands the prepared player to the screen's own prepared listener.
        shadow.getOnPreparedListener().onPrepared(player);
        return shadow;
    }

    @Test
    public void photoViewerPagesAndSharesWatermarkedJpeg() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        // Widths 60, 61 and 62 mark the three pages.
        for (int i = 0; i < 3; i++) paths.add(file("p" + i + ".jpg", 60 + i).getAbsolutePath());
        PhotoAdapter adapter = new PhotoAdapter(host);
        adapter.setPhotos(paths);
        // Opening from row 1 makes the title 2/3, and paging to index 2 changes it to 3/3.
        PhotoOrVideoActivity activity = openFrom(bind(adapter, create(adapter), 1));

        assertEquals("2/3", text(activity, R.id.tv_title));
        ((PhotoViewPager) activity.findViewById(R.id.photo_view_pager)).setCurrentItem(2);
        assertEquals("3/3", text(activity, R.id.tv_title));

        activity.findViewById(R.id.photo_share).performClick();
        Intent chooser = awaitStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lordavia.mi.soundmeter.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("photo_temp.jpg"));
        File copy = new File(activity.getCacheDir(), "photo_temp.jpg");
        byte[] bytes = Files.readAllBytes(copy.toPath());
        // The copy must start with the JPEG start-of-image marker FF D8.
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
        Bitmap shared = BitmapFactory.decodeFile(copy.getPath());
        // Width 62 proves the shared copy is the third photo, the page on screen.
        assertEquals(62, shared.getWidth());
        boolean marked = false;
        for (int x = 0; x < shared.getWidth(); x++) {
            for (int y = 0; y < shared.getHeight(); y++) {
                // A pixel counts as marked if its blue differs from the grey's 128 by more than
                // 40; that margin keeps plain compression noise from counting.
                marked |= Math.abs(Color.blue(shared.getPixel(x, y)) - Color.blue(GREY)) > 40;
            }
        }
        assertTrue("watermark drawn", marked);
    }

    @Test
    public void shareOfMissingPhotoShowsFailure() throws Exception {
        PhotoAdapter adapter = new PhotoAdapter(host);
        adapter.setPhotos(Arrays.asList("/missing/p.jpg"));
        PhotoOrVideoActivity activity = openFrom(bind(adapter, create(adapter), 0));

        activity.findViewById(R.id.photo_share).performClick();
        // Polls for the toast the same way awaitStarted polls for an activity, up to about 5 s.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A missing photo yields this literal failure text, and no chooser is started.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void videoRowOpensPlayerWithDurationAndPlayPauseIcon() throws Exception {
        String path = file("v.mp4", 0).getAbsolutePath();
        PhotoOrVideoActivity activity = openVideo(path);
        // The row's path reaches the VideoView unchanged, and the photo share button is hidden for
        // a video.
        assertEquals(path, shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoPath());
        assertEquals(View.GONE, activity.findViewById(R.id.photo_share).getVisibility());

        prepared(activity, path, false);
        // 65000 ms is 1 min 5 s, shown as 01:05.
        assertEquals("01:05", text(activity, R.id.tvEndTime));

        // Each click swaps the icon: pause after the first click, play after the second, and the
        // second click also stops playback.
        activity.findViewById(R.id.ivPlay).performClick();
        assertEquals(R.drawable.ic_pause, icon(activity));
        activity.findViewById(R.id.ivPlay).performClick();
        assertEquals(R.drawable.ic_play, icon(activity));
        assertFalse(((VideoView) activity.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void controlsHideAfterTwoSecondsUnlessSeekingAndTouchBringsThemBack() throws Exception {
        String path = file("v.mp4", 0).getAbsolutePath();
        PhotoOrVideoActivity activity = openVideo(path);
        prepared(activity, path, true);
        View controls = activity.findViewById(R.id.llBottomControlView);
        assertEquals(View.VISIBLE, controls.getVisibility());

        SeekBar bar = activity.findViewById(R.id.sbProgress);
        // While the bar is being dragged, the controls stay visible even after 2.1 s.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Once the drag ends, 2.1 s hides both the bottom and the top bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_top).getVisibility());

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP on the video view is enough to show the controls again.
        activity.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void backFromBackgroundPlaysOnAndKeepsALaterPause() throws Exception {
        String path = file("v.mp4", 0).getAbsolutePath();
        PhotoOrVideoActivity activity = openVideo(path);
        prepared(activity, path, true);
        VideoView videoView = activity.findViewById(R.id.video_view);
        videoView.seekTo(5000);

        // Pausing and resuming the activity while the video played leaves it playing.
        player.pause().resume();
        assertTrue(videoView.isPlaying());

        activity.findViewById(R.id.ivPlay).performClick();
        // After a pause by the user, the same lifecycle round trip keeps the video paused.
        player.pause().resume();
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void completionKeepsControlsAtFullTimeAndReplayStartsAtZero() throws Exception {
        String path = file("v.mp4", 0).getAbsolutePath();
        PhotoOrVideoActivity activity = openVideo(path);
        ShadowVideoView video = prepared(activity, path, true);
        activity.findViewById(R.id.ivPlay).performClick();

        // Completion is fired through the captured listener with a null player.
        video.getOnCompletionListener().onCompletion(null);
        // Three seconds is past the 2 s hide delay, yet the controls stay up and the start label
        // holds the full 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBottomControlView).getVisibility());
        assertEquals("01:05", text(activity, R.id.tvStartTime));

        // Play after completion restarts from 00:00 and shows the pause icon.
        activity.findViewById(R.id.ivPlay).performClick();
        assertEquals("00:00", text(activity, R.id.tvStartTime));
        assertEquals(R.drawable.ic_pause, icon(activity));
    }

    @Test
    public void playbackErrorShowsToast() throws Exception {
        PhotoOrVideoActivity activity = openVideo(file("v.mp4", 0).getAbsolutePath());
        VideoView videoView = activity.findViewById(R.id.video_view);

        // The error listener returns true, marking the error handled, and shows its literal
        // failure toast.
        assertTrue(shadowOf(videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals("播放失败，请检查视频文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingVideoShowsRedRowThatOpensNothing() {
        VideoAdapter adapter = new VideoAdapter(host);
        adapter.setVideos(Arrays.asList("/missing/v.mp4"));
        // A path with no file binds as a text row showing null_video in charge_vip_red.
        TextView row = (TextView) bind(adapter, create(adapter), 0);

        assertEquals(host.getString(R.string.null_video), row.getText().toString());
        assertEquals(host.getResources().getColor(R.color.charge_vip_red), row.getCurrentTextColor());
        // Clicking that row starts no activity.
        row.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void recycledVideoRowTakesTheStateOfItsNewVideo() throws Exception {
        String path = file("v.mp4", 0).getAbsolutePath();
        VideoAdapter adapter = new VideoAdapter(host);
        adapter.setVideos(Arrays.asList(path, "/missing/v.mp4", path));
        // One holder is rebound across a valid, a missing and a valid path, to check that no
        // colour or click handler from an earlier binding survives.
        RecyclerView.ViewHolder holder = create(adapter);

        TextView row = (TextView) bind(adapter, holder, 0);
        bind(adapter, holder, 1);
        row.performClick();
        // Bound to the missing path, the row does nothing, even though its first binding was a
        // valid video.
        assertNull(shadowOf(host).getNextStartedActivity());

        bind(adapter, holder, 2);
        // Rebound to a valid path, the row regains colorAccent and opens the viewer.
        assertEquals(host.getResources().getColor(R.color.colorAccent), row.getCurrentTextColor());
        row.performClick();
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }
}
