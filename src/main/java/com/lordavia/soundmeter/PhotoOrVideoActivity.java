/*
 * Shows either a swipeable gallery of image paths or one video, chosen by whether the intent's
 * "photo_position" extra differs from -6. In gallery mode, a pager adapter loads each path with
 * Glide, and the title tracks "current/total". Sharing runs on the app executor: it draws a
 * watermark onto a copy of the current image, writes it as a JPEG in the cache directory and opens
 * a chooser through FileProvider. In video mode, a VideoView plays the "url" path while
 * PlaybackHandler drives two messages: 1 hides the controls and 2 refreshes progress every 200 ms.
 * The flags ended, seeking and destroyed are shared by the listeners, the handler and the
 * lifecycle callbacks.
 */
package com.lordavia.soundmeter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import utils.TimeFormatter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.application.MyApp;
import com.lordavia.soundmeter.view.PhotoViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import display.DensityUtils;
import fileio.FileUtils;

/**
 * The fields set in each branch of onCreate are only non-null in that mode, so video-only methods
 * assume video mode.
 */
public class PhotoOrVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The default -6 marks video mode, so a caller that passes -6 explicitly also gets the video
     * player.
     */
    private int photoPosition;
    private View bottomControls;
    private ImageView playButton;
    private SeekBar progressBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private VideoView videoView;
    private PlaybackHandler handler;
    /**
     * True while the user drags the seek bar, so a due hide message re-arms itself instead of
     * hiding the controls mid-drag.
     */
    private boolean seeking = false;
    /**
     * Set when playback completes so the progress display pins to the full duration. It is cleared
     * when the video is prepared or restarted.
     */
    private boolean ended;

    /**
     * Read by the handler through isDestroyed so that messages arriving after onDestroy do
     * nothing.
     */
    private boolean destroyed = false;

    private ArrayList<String> photos;
    private PhotoViewPager photoViewPager;

    private TextView tvTitle;
    private View llTop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_or_video);
        findViewById(R.id.quit).setOnClickListener(view -> onQuitClick(view));

        Intent intent = getIntent();
        photoPosition = intent.getIntExtra("photo_position",-6);
        if(photoPosition != -6){
            photos = intent.getStringArrayListExtra("photos");
            llTop = findViewById(R.id.ll_top);
            llTop.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setVisibility(View.VISIBLE);
            // The title is 1-based, for example position 0 of 5 photos shows "1/5", and a missing
            // list shows a total of 0.
            tvTitle.setText((photoPosition+1)+"/"+(photos!=null ? photos.size() : 0));
            photoViewPager = findViewById(R.id.photo_view_pager);
            photoViewPager.setVisibility(View.VISIBLE);
            photoViewPager.setAdapter(new PhotoPagerAdapter());
            // The adapter must be set first so the requested item exists to select.
            photoViewPager.setCurrentItem(photoPosition);
            photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if(photos != null){
                        tvTitle.setText((photoViewPager.getCurrentItem() + 1)+"/"+photos.size());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            findViewById(R.id.photo_share).setOnClickListener(view -> onShareClick(view));
        }else {
            String videoPath = intent.getStringExtra("url");
            findViewById(R.id.photo_share).setVisibility(View.GONE);
            handler = new PlaybackHandler(this);
            bottomControls = findViewById(R.id.llBottomControlView);
            llTop = findViewById(R.id.ll_top);
            playButton = findViewById(R.id.ivPlay);
            progressBar = findViewById(R.id.sbProgress);
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress from updateProgress also fires this callback with fromUser
                    // false. Without this check, every progress tick would seek the video to where
                    // it already is.
                    if (fromUser) videoView.seekTo(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seeking = false;
                }
            });
            startTimeText = findViewById(R.id.tvStartTime);
            endTimeText = findViewById(R.id.tvEndTime);
            videoView = findViewById(R.id.video_view);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videoPath);
            // The framework MediaController is attached alongside the custom control bar.
            MediaController controller = new MediaController(this);
            videoView.setMediaController(controller);
            // 获取焦点
            videoView.requestFocus();
            //播放开始的监听
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                //当视频准备好，就会调用方法
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();//进行播放
                    ended = false;
                    // The duration in milliseconds becomes the seek bar maximum, so progress units
                    // match getCurrentPosition and seekTo.
                    endTimeText.setText(TimeFormatter.format(mp.getDuration()));
                    progressBar.setMax(mp.getDuration());
                    // Playback has just started, so the controls show and a hide is scheduled 2000
                    // ms later.
                    showControls(2000);
                }
            });

            //播放结束的监听
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                //当播放完成后会调用
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ended = true;
                    // The delay of -1 and the stopped player mean no hide and no progress ticks
                    // are scheduled. The controls stay up showing the full duration.
                    showControls(-1);
                }
            });
            //出错的监听
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                //当播放出错的时候调用
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 发生错误时的处理逻辑
                    Log.e("VideoPlayer", "播放错误 - what: " + what + ", extra: " + extra);
                    Toast.makeText(PhotoOrVideoActivity.this, "播放失败，请检查视频文件", Toast.LENGTH_SHORT).show();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true; // 返回true表示错误已处理
                }
            });
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the finger lift toggles the controls. Returning true consumes every
                    // touch, so the VideoView's own touch handling does not run.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (bottomControls.getVisibility() == View.VISIBLE) {
                            hideControlsNow();
                        } else {
                            showControls(2000);
                        }
                    }
                    return true;
                }
            });
            playButton.setOnClickListener(this);
        }
    }

    /**
     * Each page's PhotoView doubles as the key object that the pager passes back to
     * isViewFromObject and destroyItem.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos != null ? photos.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());

            // 使用Glide加载图片
            if(photos != null){
                Glide.with(PhotoOrVideoActivity.this)
                         .load(photos.get(position))
                         .into(photoView);
            }

            // The page must be added to the container before it is returned, or the pager has
            // nothing to show.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }


    private void onQuitClick(View view) {
        finish();
    }

    private void onShareClick(View view) {
        // Decoding, drawing and compressing a full-size image runs off the main thread. Only the
        // chooser or the failure toast is posted back.
        MyApp.getExecutor().execute(() -> createWatermarkedCopy());
    }

    /**
     * A fixed cache file name means each share overwrites the previous copy.
     */
    private void createWatermarkedCopy() {
        // 创建缓存文件
        File photoTemp = new File(getCacheDir(), "photo_temp.jpg");
        if (photoTemp.exists()) {
            FileUtils.delete(photoTemp);
        }
        FileInputStream fis=null;
        FileOutputStream fos=null;
        try {
            fis = new FileInputStream(photos.get(photoViewPager.getCurrentItem()));
            fos = new FileOutputStream(photoTemp);

            // 添加水印
            Bitmap original = BitmapFactory.decodeStream(fis).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(original);
            drawWatermark(canvas);
            // Quality 100 keeps JPEG compression loss to a minimum for the shared copy.
            original.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // 分享文件
            runOnUiThread(() -> shareFile(photoTemp));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from opening the source path to encoding, ends in the share-failed
            // toast on the UI thread.
            runOnUiThread(() -> showShareFailed());
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawWatermark(Canvas canvas) {
        // 水印绘制逻辑
        int iconSize = canvas.getWidth() / 6;
        float marginR = iconSize / 4f;
        float marginT = DensityUtils.dpToPx(this,16);

        Paint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(iconSize / 4.6f);
        paint.setColor(Color.WHITE);

        // 绘制logo
        float r = canvas.getWidth() - marginR, l = canvas.getWidth() - marginR - iconSize;
        float t = marginT, b = marginT + iconSize;

        Drawable appIconDrawable = ContextCompat.getDrawable(this, R.drawable.app_icon);
        // This is the full line height from the font's top to its bottom metric. Drawing the
        // baseline at b + height places the app name just below the icon, centred on it by the
        // CENTER alignment.
        float height = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
        // An alpha of 193 out of 255 leaves the icon partly transparent over the photo.
        appIconDrawable.setAlpha(193);
        appIconDrawable.setBounds((int) l, (int) t, (int) r, (int) b);
        appIconDrawable.draw(canvas);
        canvas.drawText(getString(R.string.app_name), l + iconSize/2f, b + height, paint);

    }

    private void shareFile(File file) {
        // The authority must match a FileProvider declared with it, or getUriForFile throws, and
        // the file must lie in a path that provider exposes.
        Uri uri = FileProvider.getUriForFile(this, "com.lordavia.mi.soundmeter.fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app gets read access to this content URI only through this grant.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }
    private void showShareFailed() {
        Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
    }



    /**
     * Calling this again restarts the hide timer, because message 1 is removed before
     * rescheduling. When the video is not playing, no tick or hide is queued, so the controls stay
     * visible.
     */
    private void showControls(int delayToHide) {
        bottomControls.setVisibility(View.VISIBLE);
        llTop.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        updateProgress();

        // Cancel a pending hide.
        handler.removeMessages(1);

        // Schedule progress updates.
        if (videoView.isPlaying()) handler.sendEmptyMessageDelayed(2, 200);

        // Schedule controls hiding.
        if (delayToHide > 0 && videoView.isPlaying())
            handler.sendEmptyMessageDelayed(1, delayToHide);
    }

    private void hideControlsNow() {
        bottomControls.setVisibility(View.GONE);
        llTop.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // Progress ticks stop while the controls are hidden because nothing visible needs
        // updating.
        handler.removeMessages(2);
    }

    private void updateProgress() {
        int pos = videoView.getCurrentPosition();
        // After completion the position can fall short of the duration, so the display is pinned
        // to the end.
        if (ended) {
            progressBar.setProgress(videoView.getDuration());
            startTimeText.setText(TimeFormatter.format(videoView.getDuration()));
        } else {
            progressBar.setProgress(pos);
            startTimeText.setText(TimeFormatter.format(pos));
        }

        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Being static and holding the activity weakly, queued messages do not keep a finished
     * activity in memory. It uses the looper of the thread that creates it, here the main thread
     * in onCreate.
     */
    private static class PlaybackHandler extends Handler {
        private WeakReference<PhotoOrVideoActivity> activityRef;

        public PlaybackHandler(PhotoOrVideoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoOrVideoActivity activity = activityRef.get();
            if (activity == null || isDestroyed(activity)) {
                return;
            }
            switch (msg.what) {
                case 1: // hide controls.
                    if (isSeeking(activity))
                        sendEmptyMessageDelayed(1, 2000);
                    else hideControls(activity);
                    break;

                case 2: // update progress.
                    refreshProgress(activity);
                    // This tick reschedules itself until it is removed by hideControlsNow, a
                    // pause, onPause or onDestroy.
                    sendEmptyMessageDelayed(2, 200);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivPlay) {
            if (videoView.isPlaying()) {
                // Both messages are cancelled on pause, so the controls stay visible with a frozen
                // position.
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_play);
                handler.removeMessages(2);
                handler.removeMessages(1);
            } else {
                videoView.start();
                // updateProgress runs while ended is still set, so it shows the full duration. The
                // two lines below then overwrite that with zero, because starting after completion
                // replays from the beginning.
                updateProgress();

                if (ended) {
                    progressBar.setProgress(0);
                    startTimeText.setText(TimeFormatter.format(0L));
                }

                ended = false;
                playButton.setImageResource(R.drawable.ic_pause);
                // Existing messages are removed before rescheduling, so repeated taps do not stack
                // timers.
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(1, 2000);
                handler.sendEmptyMessageDelayed(2, 200);
            }
        }
    }

    /**
     * This holds a position only when the activity paused during playback, until playback resumes.
     */
    private int startPosition;
    @Override
    protected void onDestroy() {
        // The flag lets the handler ignore anything it runs after this point. The remaining
        // messages are then cleared.
        destroyed = true;
        if (videoView != null) videoView.stopPlayback();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null){
            // A position is saved only if the video was playing, so a video the user had paused
            // stays paused on resume.
            if (videoView.isPlaying()) {
                startPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
            if (handler != null) {
                handler.removeMessages(2);
                handler.removeMessages(1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only when a position above zero was saved and the video is not already
        // playing. Visible controls get their progress ticks and hiding again.
        if (videoView != null && startPosition > 0 && !videoView.isPlaying()) {
            videoView.seekTo(startPosition);
            videoView.start();
            // Clearing the position stops later resumes from seeking back to it again.
            startPosition = 0;
            if (bottomControls.getVisibility() == View.VISIBLE) showControls(2000);
        }
    }

    /**
     * These static accessors let code holding only an activity reference reach private state. The
     * handler uses isDestroyed, isSeeking, hideControls and refreshProgress.
     */
    static boolean isDestroyed(PhotoOrVideoActivity activity) {
        return activity.destroyed;
    }

    static View getBottomControls(PhotoOrVideoActivity activity) {
        return activity.bottomControls;
    }
    static boolean isSeeking(PhotoOrVideoActivity activity) {
        return activity.seeking;
    }

    static ArrayList getPhotos(PhotoOrVideoActivity activity) {
        return activity.photos;
    }

    static SeekBar getProgressBar(PhotoOrVideoActivity activity) {
        return activity.progressBar;
    }

    static TextView getEndTimeText(PhotoOrVideoActivity activity) {
        return activity.endTimeText;
    }

    static TextView getTitleText(PhotoOrVideoActivity activity) {
        return activity.tvTitle;
    }

    static VideoView getVideoView(PhotoOrVideoActivity activity) {
        return activity.videoView;
    }

    static PhotoViewPager getPhotoViewPager(PhotoOrVideoActivity activity) {
        return activity.photoViewPager;
    }

    static void setEnded(PhotoOrVideoActivity activity,boolean ended) {
        activity.ended = ended;
    }

    static void setSeeking(PhotoOrVideoActivity activity,boolean seeking) {
        activity.seeking = seeking;
    }


    static void hideControls(PhotoOrVideoActivity activity) {
        activity.hideControlsNow();
    }

    /**
     * A value of zero or less shows the controls without scheduling a hide.
     */
    static void showControlsFor(PhotoOrVideoActivity activity,int ms) {
        activity.showControls(ms);
    }

    /** Refresh the progress bar. */
    static void refreshProgress(PhotoOrVideoActivity activity) {
        activity.updateProgress();
    }
}
