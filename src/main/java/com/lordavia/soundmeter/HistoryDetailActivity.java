/*
 * Shows one saved sound-level recording. It reads the recording's JSON data file on a background
 * executor and works out min, max and average; once the ActivityHandler receives MSG_REFRESH_INFO
 * on the UI thread, it plots the readings and lists their photos and videos. A MediaPlayer plays
 * the matching audio file. The play button, the seek bar and taps on the chart all start playback
 * and keep MSG_UPDATE_CURRENT ticking each second while playing is true. The export menu, the
 * report and the chart share do nothing until that refresh sets loaded. Export work runs on the
 * executor and posts progress and results back with runOnUiThread, and the full ZIP export also
 * checks a volatile cancel flag between entries.
 */
package com.lordavia.soundmeter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.adapter.PhotoAdapter;
import com.lordavia.soundmeter.adapter.VideoAdapter;
import com.lordavia.soundmeter.application.MyApp;
import com.lordavia.soundmeter.model.Decibel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import analytics.AnalyticsManager;
import chart.CustomXAxisRenderer;
import dialogs.ReportDialog;
import display.DensityUtils;
import fileio.FileUtils;
import utils.ExcelWriter;
import utils.StorageHelper;
import utils.TimeFormatter;
import z6.VipManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录详情页面：展示录音统计、图表、参考（照片/视频）并支持回放和导出。
 */
public class HistoryDetailActivity extends BaseActivity {

    /**
     * Sent once, from the executor after loadDecibelData returns; handling it fills the
     * statistics, builds the chart and the media lists, and sets loaded.
     */
    private static final int MSG_REFRESH_INFO = 2;
    /**
     * Self-rescheduling tick that moves the seek bar and current-time text; it is removed on pause
     * and completion, and a tick that arrives while playing is false is dropped without being sent
     * again.
     */
    private static final int MSG_UPDATE_CURRENT = 3;
    /**
     * Request code for the ACTION_CREATE_DOCUMENT picker started by export mode 1;
     * onActivityResult matches it before handing the returned URI to startExport.
     */
    private static final int CREATE_DOCUMENT_REQUEST_CODE = 110;

    /**
     * Created in onCreate even when no audio file exists, then released and set to null in
     * onDestroy.
     */
    private MediaPlayer player;
    private SeekBar seekBar;
    /**
     * True between a start and the next pause or completion; the handler reads it to decide
     * whether to keep ticking, and the seek bar and chart listeners read it to decide whether to
     * call start.
     */
    private boolean playing;
    /**
     * Set by the completion listener so that the next play click resets the time text and seek bar
     * to zero.
     */
    private boolean completed;
    private ImageButton playButton;
    private TextView currentTimeView;
    /**
     * Taken from the "NAME" intent extra. It is the base name shared by the audio file, the JSON
     * data file and the record entry in the ZIP export, and that ZIP export parses it as a long.
     */
    private String recordName;
    private LineChart chart;
    /**
     * Holds the activity only weakly, so a pending tick cannot keep a finished activity in memory.
     */
    private ActivityHandler handler;
    private TextView minView;
    private TextView maxView;
    private TextView avgView;
    private TextView totalTimeView;
    private RecyclerView photoList;
    private RecyclerView videoList;
    /**
     * Chart points: x is the reading's index and y its decibel value. setupChart fills it.
     */
    private List<Entry> entryList = new ArrayList<>();

    /**
     * Running total, minimum and maximum of the readings, written on the executor by
     * loadDecibelData and read on the UI thread only after MSG_REFRESH_INFO. They stay 0 when the
     * data file is empty or unreadable.
     */
    private float sumDb;
    private float minDb;
    private float maxDb;

    /**
     * Filled by setupChart from readings whose path is not the text "null". The export code and
     * the package-level getters use these lists directly.
     */
    private List<String> photoPaths = new ArrayList<>();
    private List<String> videoPaths = new ArrayList<>();

    /**
     * Filled on the executor in file order. The first and last elements give the report's start
     * and end times.
     */
    private List<Decibel> decibelList = new ArrayList<>();
    /**
     * Set at the end of MSG_REFRESH_INFO handling, after the chart and media lists exist. The
     * export menu, the report and the chart share return early until then.
     */
    private boolean loaded = false;

    /**
     * Set first thing in onDestroy, so any handler message still queued returns without touching
     * released views or the player.
     */
    private boolean destroyed = false;

    private ProgressBar loadingBar;

    /**
     * Built on first use by showCountTipDialog and reused on every later call.
     */
    private AlertDialog countTipDialog;

    /**
     * Volatile because the cancel button sets it on the UI thread while the export worker reads it
     * between ZIP entries. startExport clears it at the start of each run.
     */
    private volatile boolean cancelled = false;

    /**
     * Binds the views and prepares the player from whichever audio file exists. It also starts the
     * background data load, whose completion message fills in the rest of the screen, and it loads
     * the ad banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadingBar = findViewById(R.id.loading);
        findViewById(R.id.quit).setOnClickListener(this::onBackClicked);

        Intent intent = getIntent();
        recordName = intent.getStringExtra("NAME");
        // Without a name nothing further is set up: the player, handler and remaining views stay
        // null, and no data load or ad request happens.
        if (TextUtils.isEmpty(recordName)) {
            Toast.makeText(this, R.string.file_no, Toast.LENGTH_SHORT).show();
            return;
        }

        currentTimeView = findViewById(R.id.tv_current);
        totalTimeView = findViewById(R.id.tv_total);
        maxView = findViewById(R.id.tv_max);
        minView = findViewById(R.id.tv_min);
        avgView = findViewById(R.id.tv_avg);

        TextView export = findViewById(R.id.tv_export);
        TextView del = findViewById(R.id.tv_del);
        findViewById(R.id.tv_report).setOnClickListener(this::onReportClick);
        findViewById(R.id.tv_share_chart).setOnClickListener(this::onShareChartClick);
        export.setOnClickListener((v) -> {
            showExportMenu(export, v);
        });
        del.setOnClickListener((v) -> {
            confirmDelete(intent, v);
        });


        photoList = findViewById(R.id.rl_photo);
        videoList = findViewById(R.id.rl_video);

        playButton = findViewById(R.id.btn_play);
        seekBar = findViewById(R.id.seek_bar);
        chart = findViewById(R.id.chart);

        // Built on the UI thread, so its messages are handled on the main looper even when the
        // executor sends them.
        handler = new ActivityHandler(this);

        // initialize the player
        player = new MediaPlayer();
        try {
            // The three possible audio files share the record name and directory and differ only
            // in extension.
            String wavPath = StorageHelper.getRecordDir(this) + File.separator + recordName + ".wav";
            String amrPath = StorageHelper.getRecordDir(this) + File.separator + recordName + ".amr";
            String m4aPath = StorageHelper.getRecordDir(this) + File.separator + recordName + ".m4a";
            File amrFile = new File(amrPath);
            File wavFile = new File(wavPath);
            File m4aFile = new File(m4aPath);
            // Playback tries m4a first, then wav, then amr. With none present no data source is
            // set.
            if (m4aFile.exists()) {
                player.setDataSource(m4aPath);
            } else if (wavFile.exists()) {
                player.setDataSource(wavPath);
            } else if(amrFile.exists()){
                player.setDataSource(amrPath);
            }

            // Any exception from setting the source or from the blocking prepare goes to the catch
            // below. The catch disables the play button and seek bar and shows the recording text
            // in both time views.
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the tick is stopped and the bar and text are pinned to the
                    // full duration. For example, a 65,000 ms file leaves the bar at its max with
                    // the total time shown in both places.
                    if (handler.hasMessages(MSG_UPDATE_CURRENT)) {
                        handler.removeMessages(MSG_UPDATE_CURRENT);
                    }
                    seekBar.setProgress(player.getDuration());
                    currentTimeView.setText(TimeFormatter.format(player.getDuration()));
                    playButton.setBackgroundResource(R.drawable.icon_play);
                    playing = false;
                    completed = true;
                }
            });
            // The seek bar's range is the duration in milliseconds, so its progress values map
            // directly onto player positions.
            seekBar.setMax(player.getDuration());
            seekBar.setProgress(0);

            totalTimeView.setText(TimeFormatter.format(player.getDuration()));
        } catch (Exception e) {
            playButton.setEnabled(false);
            currentTimeView.setText(R.string.recording);
            totalTimeView.setText(R.string.recording);
            seekBar.setEnabled(false);
            e.printStackTrace();
        }

        playButton.setOnClickListener(this::onPlayClick);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user move the player; the programmatic setProgress calls from
                // the tick and completion paths arrive with fromUser false and are ignored here.
                if (fromUser) {
                    player.seekTo(seekBar.getProgress());
                    // Dragging while paused also starts playback. The tick is sent at once rather
                    // than after a second, so the time text catches up with the new position
                    // immediately.
                    if (!playing) {
                        player.start();
                        playButton.setBackgroundResource(R.drawable.icon_pause);
                        playing = true;

                        // check if the message has been set
                        if (handler.hasMessages(MSG_UPDATE_CURRENT)) {
                            handler.removeMessages(MSG_UPDATE_CURRENT);
                        }
                        handler.sendEmptyMessage(MSG_UPDATE_CURRENT);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The file read and JSON parse run off the UI thread. The refresh message is sent after
        // loadDecibelData returns, so the handler sees the list and the statistics it produced.
        MyApp.getExecutor().execute(() -> {
            loadDecibelData();
            handler.sendEmptyMessage(MSG_REFRESH_INFO);
        });

        // Runs on the UI thread right away and does not wait for the data load.
        loadAdBanner();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Reads the recording's .txt data file as text, parses it as a JSON array of objects with
     * time, db, photoPath and videoPath, and appends one Decibel per object while keeping the
     * minimum, maximum and sum up to date. Read and parse errors are only printed: the list keeps
     * whatever was parsed before the failure.
     */
    private void loadDecibelData() {
        StringBuffer jsonStringBuffer = new StringBuffer();
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(
                    StorageHelper.getDataDir(HistoryDetailActivity.this) + File.separator + recordName + ".txt");
            // Reads in 1,024-byte chunks and turns each chunk into a String before appending it.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = fis.read(bytes)) > 0) {
                jsonStringBuffer.append(new String(bytes, 0, len));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String jsonString = jsonStringBuffer.toString();
        // The file may hold an array whose closing bracket is missing. When the text ends with a
        // closing brace one is added: "[{..},{..}" becomes "[{..},{..}]". Text that already ends
        // in "]" is left as it is.
        if (jsonString.endsWith("}")) {
            jsonStringBuffer.append("]");
        }
        jsonString = jsonStringBuffer.toString();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Decibel decibel = new Decibel();
                decibel.time = jsonObject.getLong("time");
                decibel.db = (float)jsonObject.getDouble("db");
                // getString and getLong throw when a key is absent, which ends the loop. The
                // readings parsed before that point stay in decibelList and in the statistics.
                decibel.photoPath = jsonObject.getString("photoPath");
                decibel.videoPath = jsonObject.getString("videoPath");
                decibelList.add(decibel);
                // The first reading sets all three statistics; later ones only widen min and max
                // and add to the sum. For example, readings 40, 55, 48 give min 40, max 55 and sum
                // 143.
                if (i == 0) {
                    maxDb = decibel.db;
                    minDb = decibel.db;
                    sumDb = decibel.db;
                } else {
                    if (maxDb < decibel.db) {
                        maxDb = decibel.db;
                    }
                    if (minDb > decibel.db) {
                        minDb = decibel.db;
                    }
                    sumDb += decibel.db;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between playing and paused, keeping the button icon, the playing flag and the tick
     * message in step with the player.
     */
    private void onPlayClick(View v) {
        if (!playing) {
            player.start();
            playButton.setBackgroundResource(R.drawable.icon_pause);
            playing = true;
            // Starting again after completion plays from the beginning, so the time text and bar
            // are reset to 0 to match.
            if (completed) {
                currentTimeView.setText(TimeFormatter.format(0));
                seekBar.setProgress(0);
            }
            completed = false;
            // check if the message has been set
            if (handler.hasMessages(MSG_UPDATE_CURRENT)) {
                handler.removeMessages(MSG_UPDATE_CURRENT);
            }
            // The first tick after a click comes one second later; the seek bar and chart paths
            // send theirs immediately.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_CURRENT, 1000);
        } else {
            playButton.setBackgroundResource(R.drawable.icon_play);
            player.pause();
            playing = false;

            if (handler.hasMessages(MSG_UPDATE_CURRENT)) {
                handler.removeMessages(MSG_UPDATE_CURRENT);
            }
        }
    }

    /**
     * Static so it holds no strong reference to the activity. Every message first looks the
     * activity up and checks the destroyed flag.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<HistoryDetailActivity> activityRef;

        public ActivityHandler(HistoryDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            HistoryDetailActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }

            // A tick that arrives while playing is false is dropped and not rescheduled, which is
            // how pausing ends the loop.
            if (msg.what == MSG_UPDATE_CURRENT && activity.playing) {
                // The display runs 600 ms ahead of the player's reported position. For example, a
                // position of 4,400 ms puts the bar and the text at 5,000.
                int pos = activity.player.getCurrentPosition() + 600;
                activity.seekBar.setProgress(pos);
                activity.currentTimeView.setText(TimeFormatter.format(pos));
                sendEmptyMessageDelayed(MSG_UPDATE_CURRENT, 1000);
            } else if (msg.what == MSG_REFRESH_INFO) {
                activity.loadingBar.setVisibility(View.GONE);
                // Values are shown with one decimal using the default locale, for example 62.35 as
                // "62.4" under a locale that uses a dot. With no readings max and min show 0.0.
                activity.maxView.setText(activity.getString(R.string.max) + "：" + String.format("%.1f", activity.maxDb));
                activity.minView.setText(activity.getString(R.string.min) + "：" + String.format("%.1f", activity.minDb));
                // The average is sum divided by count, guarded for an empty list. For example, 40,
                // 55 and 48 give 143 / 3, shown as 47.7.
                activity.avgView.setText(activity.getString(R.string.avg) + "：" + String.format("%.1f",
                        activity.decibelList.size() > 0 ? activity.sumDb / activity.decibelList.size() : 0));

                // setupChart must run before the checks below because it is what fills photoPaths
                // and videoPaths. Called later, both lists would still be empty and both sections
                // would be hidden.
                activity.setupChart();
                activity.loaded = true;

                // An empty list hides its RecyclerView and shows the matching placeholder.
                // Otherwise photos scroll horizontally and videos vertically.
                if (activity.photoPaths.size() == 0) {
                    activity.photoList.setVisibility(View.GONE);
                    activity.findViewById(R.id.no_photo).setVisibility(View.VISIBLE);
                } else {
                    LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    activity.photoList.setLayoutManager(layoutManager);
                    PhotoAdapter adapter = new PhotoAdapter(activity);
                    activity.photoList.setAdapter(adapter);
                    adapter.setPhotos(activity.photoPaths);
                }

                if (activity.videoPaths.size() == 0) {
                    activity.videoList.setVisibility(View.GONE);
                    activity.findViewById(R.id.no_video).setVisibility(View.VISIBLE);
                } else {
                    LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    activity.videoList.setLayoutManager(layoutManager);
                    VideoAdapter adapter = new VideoAdapter(activity);
                    activity.videoList.setAdapter(adapter);
                    adapter.setVideos(activity.videoPaths);
                }
            }
        }
    }

    /**
     * 绘制图表
     */
    private void setupChart() {
        // Plots one point per reading against its index, labels the x axis with each reading's
        // date and time, and collects the photo and video paths. A tap on a point seeks playback
        // to that reading. With no readings it returns before touching the chart, which leaves the
        // media lists empty. It adds to entryList and the path lists without clearing them, and it
        // is reached once, from the refresh message.
        if (decibelList.size() == 0) {
            return;
        }

        // The pattern has a line break, so each axis label carries the date on one line and the
        // time on the next.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss", Locale.getDefault());
        int index = 0;
        final List<String> labels = new ArrayList<>();
        for (Decibel decibel : decibelList) {
            entryList.add(new Entry(index++, decibel.db));
            labels.add(simpleDateFormat.format(decibel.time));
            // Readings without media store the literal text "null" in their path fields, and those
            // are left out of the media lists.
            if (!"null".equals(decibel.photoPath)) {
                photoPaths.add(decibel.photoPath);
            }
            if (!"null".equals(decibel.videoPath)) {
                videoPaths.add(decibel.videoPath);
            }
        }

        XAxis xAxis = chart.getXAxis();
        // Up to 6 readings ask for one fewer label than points, for example 4 readings ask for 3
        // labels; more readings ask for 6. The false argument does not force exact spacing.
        xAxis.setLabelCount(decibelList.size() <= 6 ? decibelList.size() - 1 : 6, false);
        xAxis.setEnabled(true);
        xAxis.setTextSize(6.0F);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // With one reading the axis can ask for -1 or 1, which have no label; both return
                // the only label. Other values are truncated to an int and used as a direct index
                // into labels.
                if (decibelList.size() == 1 && (value == -1 || value == 1)) {
                    return labels.get(0);
                } else {
                    return labels.get((int) value);
                }
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        chart.setTouchEnabled(true);
        chart.getAxisRight().setEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setExtraLeftOffset(7);
        chart.setExtraRightOffset(7);
        chart.setExtraBottomOffset(14);
        // Replaces the library's x-axis renderer with the project's own, built on the chart's
        // viewport, its x axis and the left-axis transformer.
        chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleXEnabled(true);
        chart.setPinchZoom(true);

        LineDataSet dataSet = new LineDataSet(entryList, "db");
        // Cubic Bezier mode draws a smoothed curve through the points instead of straight
        // segments.
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setColor(getResources().getColor(R.color.colorAccent));
        dataSet.setCircleColor(getResources().getColor(R.color.colorAccent));
        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);

        chart.getLegend().setEnabled(false);

        Description description = new Description();
        description.setText("Db");
        description.setTextSize(9f);
        // The description is placed at fixed pixel coordinates 93, 23 rather than at the chart's
        // default corner.
        description.setPosition(93, 23);
        description.setTextColor(getResources().getColor(R.color.colorAccent));
        chart.setDescription(description);

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Treats the entry's index as seconds, less 460 ms, with index 0 going to the
                // start. For example, x = 3 seeks to 2,540 ms.
                player.seekTo(e.getX() == 0 ? 0 : (int) e.getX() * 1000 - 460);

                // Selecting a point while paused starts playback and sends a tick at once; while
                // playing it only seeks.
                if (!playing) {
                    player.start();
                    playButton.setBackgroundResource(R.drawable.icon_pause);
                    playing = true;

                    // check if the message has been set
                    if (handler.hasMessages(MSG_UPDATE_CURRENT)) {
                        handler.removeMessages(MSG_UPDATE_CURRENT);
                    }
                    handler.sendEmptyMessage(MSG_UPDATE_CURRENT);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        chart.invalidate();
    }

    /**
     * 加载广告
     */
    private void loadAdBanner() {
        // Members reported as VIP get no banner request at all, and the ad layout is left as
        // inflated.
        if (VipManager.getInstance().isVip()) return;
        LinearLayout adsLayout = findViewById(R.id.ll_ads);
        // The banner uses the "exit_menu" strategy. It is shown only when a strategy exists and
        // reports isShow; otherwise the ad container is hidden.
        AdStrategy strategy = AdManager.getInstance().getAdStrategy("exit_menu");
        if (strategy != null && strategy.isShow()) {
            AdControllerFactory.create(strategy).show(adsLayout);
        } else {
            adsLayout.setVisibility(View.GONE);
        }
    }

    private void showExportMenu(TextView export, View v) {
        // The menu needs the parsed data and media lists, so it does nothing until
        // MSG_REFRESH_INFO has been handled.
        if (!this.loaded) {
            return;
        }

        final PopupMenu popupMenu = new PopupMenu(this, export);
        popupMenu.getMenuInflater().inflate(R.menu.export_select, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new HistoryDetailMenuListener(this));
        popupMenu.show();
    }

    private void confirmDelete(Intent intent, View v) {
        // The "PRE_NOTE" preferences and the launching intent are handed to the delete listener,
        // which acts on them if the user confirms.
        final SharedPreferences notePrefs = getSharedPreferences("PRE_NOTE", Context.MODE_PRIVATE);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sure_del)
                .setPositiveButton(R.string.ok, new HistoryDetailDeleteListener(this, notePrefs, intent))
                .setNegativeButton(R.string.cancel, new HistoryDetailDismissListener(this)).create();
        alertDialog.show();
    }

    // permission
    public void requestExportPermissions(int mode) {
        // Maps each permission to the text shown when asking for it. Mode selects the export: 1
        // whole record as ZIP, 2 chart image, 3 audio, 6 photos, 666 videos.
        Map<String, String> permissionsDesc = new HashMap<>();
        // From API 33 the media permission depends on the mode, and any other mode asks for
        // nothing. Below 33 every mode asks for WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            switch (mode) {
                case 1:
                    permissionsDesc.put(Manifest.permission.READ_MEDIA_IMAGES, getString(R.string.desc_write_image) + "<br/>");
                    permissionsDesc.put(Manifest.permission.READ_MEDIA_VIDEO, getString(R.string.desc_write_video) + "<br/>");
                    permissionsDesc.put(Manifest.permission.READ_MEDIA_AUDIO, getString(R.string.desc_write_audio) + "<br/>");
                    break;
                case 2:
                case 6:
                    permissionsDesc.put(Manifest.permission.READ_MEDIA_IMAGES, getString(R.string.desc_write_image) + "<br/>");
                    break;
                case 3:
                    permissionsDesc.put(Manifest.permission.READ_MEDIA_AUDIO, getString(R.string.desc_write_audio) + "<br/>");
                    break;
                case 666:
                    permissionsDesc.put(Manifest.permission.READ_MEDIA_VIDEO, getString(R.string.desc_write_video) + "<br/>");
                    break;
            }
        } else {
            permissionsDesc.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.desc_write_external_storage_total) + "<br/>");
        }

        // Each case runs its export only if the permissions it needs are among those granted.
        // Otherwise the callback does nothing for that mode, with no message.
        checkAndRequestPermissions(1060, permissionsDesc, new AdBaseActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions, boolean hasPermissionDenied) {
                // grantedPermissions 返回用户允许给予的权限
                // 各导出方式只在所需权限已允许时执行
                switch (mode) {
                    case 1:
                        // The ZIP needs all three media permissions on API 33 and above. Either
                        // branch passes if WRITE_EXTERNAL_STORAGE was granted.
                        if ((Build.VERSION.SDK_INT >= 33 && grantedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES)
                                && grantedPermissions.contains(Manifest.permission.READ_MEDIA_VIDEO)
                                && grantedPermissions.contains(Manifest.permission.READ_MEDIA_AUDIO))
                                || grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Suggests a timestamped name, for example the db_data text followed
                            // by 20240101120000 and .zip. The picker's result arrives in
                            // onActivityResult, which starts the actual writing.
                            String fileName = getString(R.string.db_data) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".zip";
                            Intent createDocIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                            createDocIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            createDocIntent.setType("application/zip");
                            createDocIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                            startActivityForResult(createDocIntent, CREATE_DOCUMENT_REQUEST_CODE);
                        }
                        break;
                    case 2:
                        if ((Build.VERSION.SDK_INT >= 33 && grantedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES))
                                || grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            View dialogView = View.inflate(HistoryDetailActivity.this, R.layout.dialog_export_progress, null);
                            TextView tvTitle = dialogView.findViewById(R.id.tv_export_title);
                            tvTitle.setText("正在导出图表...");
                            AlertDialog progressDialog = new AlertDialog.Builder(HistoryDetailActivity.this, R.style.Sign_In_dialog)
                                    .setCancelable(false)
                                    .setView(dialogView)
                                    .show();
                            // The cancel button only closes this dialog. The save already queued
                            // keeps running and still shows its result toast.
                            dialogView.findViewById(R.id.btn_export_cancel).setOnClickListener(v -> {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            });

                            // The chart is drawn here on the UI thread; only the saving runs on the
                            // executor.
                            Bitmap chartBitmap = chart.getChartBitmap();
                            MyApp.getExecutor().execute(() -> {
                                try {
                                    String exportImageName = System.currentTimeMillis() + ".png";
                                    // The chart is saved as a PNG named after the current
                                    // millisecond time under soundmeter/chart_photo. A null path
                                    // counts as a failure.
                                    String savePath = StorageHelper.saveImage(chartBitmap, exportImageName, Bitmap.CompressFormat.PNG,
                                            HistoryDetailActivity.this, "soundmeter" + File.separator + "chart_photo");
                                    if (savePath != null) {
                                        runOnUiThread(() -> {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(HistoryDetailActivity.this, R.string.save_success_to_gallery, Toast.LENGTH_SHORT).show();
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(HistoryDetailActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                } catch (Exception e) {
                                    runOnUiThread(() -> {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(HistoryDetailActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
                                    });
                                    e.printStackTrace();
                                }
                            });
                        }
                        break;
                    case 3:
                        if ((Build.VERSION.SDK_INT >= 33 && grantedPermissions.contains(Manifest.permission.READ_MEDIA_AUDIO))
                                || grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            View dialogView = View.inflate(HistoryDetailActivity.this, R.layout.dialog_export_progress, null);
                            TextView tvTitle = dialogView.findViewById(R.id.tv_export_title);
                            tvTitle.setText("正在导出录音...");
                            AlertDialog recordProgressDialog = new AlertDialog.Builder(HistoryDetailActivity.this, R.style.Sign_In_dialog)
                                    .setCancelable(false)
                                    .setView(dialogView)
                                    .show();
                            dialogView.findViewById(R.id.btn_export_cancel).setOnClickListener(v -> {
                                if (recordProgressDialog.isShowing()) {
                                    recordProgressDialog.dismiss();
                                }
                            });

                            MyApp.getExecutor().execute(() -> {
                                // Audio export tries m4a first, then amr, then wav. If none exists
                                // the dialog closes with a failure toast.
                                String m4aPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".m4a";
                                String wavPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".wav";
                                String amrPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".amr";
                                File m4aFile = new File(m4aPath);
                                File amrFile = new File(amrPath);
                                File wavFile = new File(wavPath);
                                String path;
                                if (m4aFile.exists()) {
                                    path = m4aPath;
                                } else if (amrFile.exists()) {
                                    path = amrPath;
                                } else if (wavFile.exists()) {
                                    path = wavPath;
                                } else {
                                    path = null;
                                }
                                if (path != null) {
                                    File file = new File(path);
                                    // The size is read once before copying so that each progress
                                    // callback can be turned into a percentage.
                                    long totalSize = file.exists() ? file.length() : 0;
                                    // The second argument selects the kind of export: 0 here for
                                    // audio, 1 for photos, 2 for videos. A null result is reported
                                    // as a failure.
                                    File exportedFile = StorageHelper.exportFile(path, 0, HistoryDetailActivity.this, (progress) -> {
                                        // For example, a 1,048,576-byte file with 262,144 bytes
                                        // reported gives 25%. A zero size shows 0% throughout.
                                        int percent = totalSize > 0 ? (int) (progress * 100 / totalSize) : 0;
                                        runOnUiThread(() -> {
                                            if (recordProgressDialog.isShowing()) {
                                                tvTitle.setText("正在导出录音... " + percent + "%");
                                            }
                                        });
                                    });
                                    if (exportedFile != null) {
                                        runOnUiThread(() -> {
                                            if (recordProgressDialog.isShowing()) {
                                                recordProgressDialog.dismiss();
                                            }
                                            Toast.makeText(HistoryDetailActivity.this, R.string.export_success, Toast.LENGTH_SHORT).show();
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            if (recordProgressDialog.isShowing()) {
                                                recordProgressDialog.dismiss();
                                            }
                                            Toast.makeText(HistoryDetailActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                } else {
                                    runOnUiThread(() -> dismissAndToastFailure(recordProgressDialog));
                                }
                            });
                        }
                        break;
                    case 6:
                        if ((Build.VERSION.SDK_INT >= 33 && grantedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES))
                                || grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // With permission granted but no photos, it shows a toast instead of a
                            // dialog.
                            if (photoPaths.size() > 0) {
                                View dialogView = View.inflate(HistoryDetailActivity.this, R.layout.dialog_export_progress, null);
                                TextView tvTitle = dialogView.findViewById(R.id.tv_export_title);
                                tvTitle.setText("正在导出照片...");
                                AlertDialog photoProgressDialog = new AlertDialog.Builder(HistoryDetailActivity.this, R.style.Sign_In_dialog)
                                        .setCancelable(false)
                                        .setView(dialogView)
                                        .show();
                                dialogView.findViewById(R.id.btn_export_cancel).setOnClickListener(v -> {
                                    if (photoProgressDialog.isShowing()) {
                                        photoProgressDialog.dismiss();
                                    }
                                });

                                MyApp.getExecutor().execute(() -> {
                                    boolean allSuccess = true;
                                    // Photos are exported one at a time. The title shows the
                                    // position, for example "(2/5)", each time the export reports
                                    // progress.
                                    for (int i = 0; i < photoPaths.size(); i++) {
                                        String photoPath = photoPaths.get(i);
                                        final int current = i + 1;
                                        File exportedPhoto = StorageHelper.exportFile(photoPath, 1, HistoryDetailActivity.this, (progress) -> {
                                            runOnUiThread(() -> {
                                                if (photoProgressDialog.isShowing()) {
                                                    tvTitle.setText("正在导出照片 (" + current + "/" + photoPaths.size() + ")...");
                                                }
                                            });
                                        });
                                        // The first failed photo stops the loop; the ones exported
                                        // before it stay exported, but the toast reports a
                                        // failure.
                                        if (exportedPhoto == null) {
                                            allSuccess = false;
                                            break;
                                        }
                                    }
                                    if (allSuccess) {
                                        runOnUiThread(() -> {
                                            if (photoProgressDialog.isShowing()) {
                                                photoProgressDialog.dismiss();
                                            }
                                            Toast.makeText(HistoryDetailActivity.this, R.string.save_success_to_gallery, Toast.LENGTH_SHORT).show();
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            if (photoProgressDialog.isShowing()) {
                                                photoProgressDialog.dismiss();
                                            }
                                            Toast.makeText(HistoryDetailActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                });
                            } else {
                                Toast.makeText(HistoryDetailActivity.this, R.string.no_photo, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 666:
                        if ((Build.VERSION.SDK_INT >= 33 && grantedPermissions.contains(Manifest.permission.READ_MEDIA_VIDEO))
                                || grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (videoPaths.size() > 0) {
                                View dialogView = View.inflate(HistoryDetailActivity.this, R.layout.dialog_export_progress, null);
                                TextView tvTitle = dialogView.findViewById(R.id.tv_export_title);
                                tvTitle.setText("正在导出视频...");
                                AlertDialog videoProgressDialog = new AlertDialog.Builder(HistoryDetailActivity.this, R.style.Sign_In_dialog)
                                        .setCancelable(false)
                                        .setView(dialogView)
                                        .show();
                                dialogView.findViewById(R.id.btn_export_cancel).setOnClickListener(v -> {
                                    if (videoProgressDialog.isShowing()) {
                                        videoProgressDialog.dismiss();
                                    }
                                });

                                MyApp.getExecutor().execute(() -> {
                                    boolean allSuccess = true;
                                    for (int i = 0; i < videoPaths.size(); i++) {
                                        String videoPath = videoPaths.get(i);
                                        File videoFile = new File(videoPath);
                                        // Each video's size is read before its copy so that its
                                        // percentage restarts for every file. For example, video 2
                                        // of 3 at half way shows "(2/3)... 50%".
                                        long totalSize = videoFile.exists() ? videoFile.length() : 0;
                                        final int idx = i;
                                        File exportedVideo = StorageHelper.exportFile(videoPath, 2, HistoryDetailActivity.this, (progress) -> {
                                            int percent = totalSize > 0 ? (int) (progress * 100 / totalSize) : 0;
                                            runOnUiThread(() -> {
                                                if (videoProgressDialog.isShowing()) {
                                                    tvTitle.setText("正在导出视频 (" + (idx + 1) + "/" + videoPaths.size() + ")... " + percent + "%");
                                                }
                                            });
                                        });
                                        // As with photos, the first failed video ends the loop and
                                        // the whole run is reported as failed.
                                        if (exportedVideo == null) {
                                            allSuccess = false;
                                            break;
                                        }
                                    }
                                    if (allSuccess) {
                                        runOnUiThread(() -> {
                                            if (videoProgressDialog.isShowing()) {
                                                videoProgressDialog.dismiss();
                                            }
                                            Toast.makeText(HistoryDetailActivity.this, R.string.export_success, Toast.LENGTH_SHORT).show();
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            if (videoProgressDialog.isShowing()) {
                                                videoProgressDialog.dismiss();
                                            }
                                            Toast.makeText(HistoryDetailActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                });
                            } else {
                                Toast.makeText(HistoryDetailActivity.this, R.string.no_video, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no URI, so nothing starts and no document is written.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CREATE_DOCUMENT_REQUEST_CODE) {
            // The URI is the document the system picker created; startExport writes the ZIP into
            // it or deletes it on failure.
            Uri uri = data.getData();
            startExport(uri);
        }
    }

    /**
     * Writes the data table, chart image, audio, photos and videos as entries of one ZIP into the
     * picked document, updating a byte-based percentage as it goes. On cancel or error the
     * document is deleted. The temporary table and chart files are removed in every case.
     */
    private void startExport(Uri uri) {
        // 重置取消标志
        cancelled = false;
        // 在主线程获取图表 bitmap
        final Bitmap chartBitmap = chart != null ? chart.getChartBitmap() : null;

        // The title starts with a size-calculation message while the worker totals the file sizes.
        View dialogView = View.inflate(HistoryDetailActivity.this, R.layout.dialog_export_progress, null);
        TextView tvTitle = dialogView.findViewById(R.id.tv_export_title);
        tvTitle.setText("正在计算导出大小...");

        AlertDialog progressDialog = new AlertDialog.Builder(HistoryDetailActivity.this, R.style.Sign_In_dialog)
                .setCancelable(false)
                .setView(dialogView)
                .show();

        // Cancelling dismisses and toasts at once; the worker stops at its next check of the flag.
        // A copy already in progress finishes first.
        dialogView.findViewById(R.id.btn_export_cancel).setOnClickListener(v -> {
            cancelled = true;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(HistoryDetailActivity.this, R.string.cancel, Toast.LENGTH_SHORT).show();
        });

        MyApp.getExecutor().execute(() -> {
            String[] xlsHeads = {"时间", "分贝值"};
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            // The table is first written as an .xls in the export directory, named after the
            // current time, and zipped from there.
            String xlsPath = StorageHelper.getExportDir(HistoryDetailActivity.this) + File.separator + getString(R.string.db_data) + simpleDateFormat.format(new Date()) + ".xls";
            // The chart is compressed to a fixed cache file, which is overwritten by each export
            // and deleted in the finally block.
            File chartFile = new File(getCacheDir(), "chart.png");
            ZipOutputStream zipOut = null;
            // A one-element array so that the progress lambdas can update the shared byte count,
            // which a plain local would not allow.
            long[] currentProgress = {0};

            try {
                // The total is an estimate: fixed allowances plus the sizes of the audio, photo
                // and video files. Percentages are measured against it.
                long total = estimateExportSize(chartBitmap);

                // hasEnoughSpace compares the estimate with the free space it can measure, and
                // reports true whenever that space can't be read.
                if (!hasEnoughSpace(uri, total)) {
                    // Too little space ends the export before anything is written, with a failure
                    // toast, and deletes the document the picker created.
                    FileUtils.delete(uri, this);
                    runOnUiThread(() -> dismissAndToastFailure(progressDialog));
                    return;
                }

                // A cancel before the output stream is opened deletes the document the picker
                // created and returns here. The finally block still removes the temporary files.
                if (cancelled) {
                    FileUtils.delete(uri, this);
                    return;
                }

                // The table is written before the output stream is opened, so a failure here still
                // reaches the catch that deletes the picked document.
                updateExportPercent(progressDialog, tvTitle, "正在导出分贝数据表...", currentProgress[0], total);
                ExcelWriter.writeHeader(xlsPath, "分贝值历史记录", xlsHeads);
                ExcelWriter.writeData(decibelList, xlsPath, HistoryDetailActivity.this);

                // 使用 ContentResolver 打开 URI 的输出流
                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                // A null stream is turned into an IOException so that it follows the same
                // delete-and-fail path as other write errors.
                if (outputStream == null) {
                    throw new IOException("Failed to open output stream for URI");
                }
                zipOut = new ZipOutputStream(outputStream);

                // Each throw with "cancelled" goes to the IOException catch, which sees the flag
                // set and takes the quiet cancel path without a failure toast.
                if (cancelled) throw new IOException("cancelled");
                File xls = new File(xlsPath);
                // Each entry's progress is its start offset plus the bytes it has written so far.
                // For example, a start of 522,240 plus 100,000 written, against a total of
                // 2,000,000, shows 31%.
                long tableStart = currentProgress[0];
                StorageHelper.addFileToZip(zipOut, xls, xls.getName(), (written) -> updateExportPercent(progressDialog, tvTitle, "正在导出分贝数据表...", currentProgress[0] = tableStart + written, total));

                // The chart entry is added only when a bitmap was captured. Its name uses the
                // cache file's modification time, to the second.
                if (chartBitmap != null) {
                    if (cancelled) throw new IOException("cancelled");
                    FileOutputStream fileOutputStream = new FileOutputStream(chartFile);
                    try {
                        chartBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                    }
                    long chartStart = currentProgress[0];
                    StorageHelper.addFileToZip(zipOut, chartFile, getString(R.string.chart_file) + simpleDateFormat.format(chartFile.lastModified()) + ".png", (written) -> updateExportPercent(progressDialog, tvTitle, "正在导出图表...", currentProgress[0] = chartStart + written, total));
                }

                String m4aPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".m4a";
                String wavPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".wav";
                String amrPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".amr";
                File m4aFile = new File(m4aPath);
                File wavFile = new File(wavPath);
                File amrFile = new File(amrPath);
                File record;
                String format;
                // As in the audio export, the file is looked for as m4a, then amr, then wav. With
                // none present the ZIP simply has no audio entry.
                if (m4aFile.exists()) {
                    format = ".m4a";
                    record = m4aFile;
                } else if (amrFile.exists()) {
                    format = ".amr";
                    record = amrFile;
                } else if (wavFile.exists()) {
                    format = ".wav";
                    record = wavFile;
                } else {
                    record = null;
                    format = null;
                }
                if (record != null) {
                    if (cancelled) throw new IOException("cancelled");
                    long recordStart = currentProgress[0];
                    // The entry name formats recordName as a millisecond timestamp, so a name that
                    // isn't a number throws NumberFormatException. That lands in the general
                    // catch, which deletes the document and reports failure.
                    StorageHelper.addFileToZip(zipOut, record, getString(R.string.record_file) + simpleDateFormat.format(Long.parseLong(recordName)) + format, (written) -> updateExportPercent(progressDialog, tvTitle, "正在导出录音...", currentProgress[0] = recordStart + written, total));
                }

                if (cancelled) throw new IOException("cancelled");
                // Photos, and videos, modified in the same second are told apart by their number.
                int photoNumber = 0;
                if (photoPaths.size() > 0) {
                    for (String photoPath : photoPaths) {
                        if (cancelled) throw new IOException("cancelled");
                        File photo = new File(photoPath);
                        if (photo.exists()) {
                            long photoStart = currentProgress[0];
                            // Entry names come from the file's last-modified time, to the second,
                            // and the photo's number, since ZipOutputStream rejects a second entry
                            // with the same name.
                            StorageHelper.addFileToZip(zipOut, photo, getString(R.string.photo_file) + simpleDateFormat.format(photo.lastModified()) + "_" + (++photoNumber) + ".jpg", (written) -> updateExportPercent(progressDialog, tvTitle, "正在导出照片...", currentProgress[0] = photoStart + written, total));
                        }
                    }
                }

                if (cancelled) throw new IOException("cancelled");
                int videoNumber = 0;
                if (videoPaths.size() > 0) {
                    for (String videoPath : videoPaths) {
                        if (cancelled) throw new IOException("cancelled");
                        File video = new File(videoPath);
                        if (video.exists()) {
                            long videoStart = currentProgress[0];
                            // Video entries follow the same naming as photos, with their own
                            // counter and a .mp4 extension whatever the source file's extension.
                            StorageHelper.addFileToZip(zipOut, video, getString(R.string.video_file) + simpleDateFormat.format(video.lastModified()) + "_" + (++videoNumber) + ".mp4", (written) -> updateExportPercent(progressDialog, tvTitle, "正在导出视频...", currentProgress[0] = videoStart + written, total));
                        }
                    }
                }

                // 写完 ZIP 后再显示完成
                updateExportPercent(progressDialog, tvTitle, "正在保存文件...", currentProgress[0], total);

                // finish writes the ZIP's central directory. The success toast is posted only
                // after it returns; the stream itself is closed in the finally block.
                zipOut.finish();
                zipOut.flush();

                runOnUiThread(() -> dismissAndToastSuccess(progressDialog));
            } catch (IOException e) {
                // The cancel button has already dismissed the dialog and shown its toast, so this
                // path only deletes the partial document and makes sure the dialog is gone.
                if (cancelled) {
                    // 用户取消，删除已创建的文件
                    FileUtils.delete(uri, this);
                    runOnUiThread(() -> dismissDialog(progressDialog));
                } else {
                    e.printStackTrace();
                    FileUtils.delete(uri, this);
                    runOnUiThread(() -> dismissAndToastFailureOnIoError(progressDialog));
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.delete(uri, this);
                runOnUiThread(() -> dismissAndToastFailureOnError(progressDialog));
            } finally {
                // The ZIP is closed on every path. Closing it also closes the document's output
                // stream.
                if (zipOut != null) {
                    try {
                        zipOut.close();
                    } catch (IOException ioEx) {
                        ioEx.printStackTrace();
                    }
                }
                // The temporary table and chart files are removed whether the export succeeded,
                // failed or was cancelled.
                FileUtils.delete(xlsPath);
                FileUtils.delete(chartFile);
            }
        });
    }

    /**
     * Adds up the bytes the ZIP is expected to hold. The table and chart are not measured but
     * covered by a fixed allowance; the audio and media files count at their on-disk size, and
     * missing files count as zero.
     */
    private long estimateExportSize(Bitmap chartBitmap) {
        // With a chart the allowance is 510 × 1,024 = 522,240 bytes, otherwise 10,240. For
        // example, a chart, a 3,000,000-byte m4a and two 1,000,000-byte photos give 5,522,240.
        long total = chartBitmap != null ? 510 * 1024 : 10 * 1024;
        String m4aPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".m4a";
        String wavPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".wav";
        String amrPath = StorageHelper.getRecordDir(HistoryDetailActivity.this) + File.separator + recordName + ".amr";
        File m4aFile = new File(m4aPath);
        File amrFile = new File(amrPath);
        File wavFile = new File(wavPath);

        if (m4aFile.exists()) {
            total += m4aFile.length();
        } else if (amrFile.exists()) {
            total += amrFile.length();
        } else if (wavFile.exists()) {
            total += wavFile.length();
        }
        for (String photoPath : photoPaths) {
            File photo = new File(photoPath);
            if (photo.exists()) {
                total += photo.length();
            }
        }
        for (String videoPath : videoPaths) {
            File video = new File(videoPath);
            if (video.exists()) {
                total += video.length();
            }
        }
        return total;
    }

    /**
     * Reports whether the larger of the free space in the data directory and in external storage
     * is at least requiredBytes. It does not measure the volume that holds the picked document.
     */
    private boolean hasEnoughSpace(Uri uri, long requiredBytes) {
        try {
            // This call throws when the URI is not a document URI; that exception, like any other
            // here, makes the method return true.
            DocumentsContract.getDocumentId(uri);
            long availableBytes = 0;
            File internalDir = Environment.getDataDirectory();
            StatFs internalStat = new StatFs(internalDir.getPath());
            availableBytes = internalStat.getAvailableBlocksLong() * internalStat.getBlockSizeLong();

            File externalDir = Environment.getExternalStorageDirectory();
            StatFs externalStat = new StatFs(externalDir.getPath());
            long externalAvailable = externalStat.getAvailableBlocksLong() * externalStat.getBlockSizeLong();
            // For example, 2 GB free internally and 5 GB externally give 5 GB, which passes a 3 GB
            // requirement.
            availableBytes = Math.max(availableBytes, externalAvailable);

            return availableBytes >= requiredBytes;
        } catch (Exception e) {
            // 无法确定空间，默认允许
            return true;
        }
    }

    /**
     * Safe to call from the worker thread: the percentage is computed there, and only the text
     * change is posted to the UI thread.
     */
    private void updateExportPercent(AlertDialog progressDialog, TextView tvTitle, String title, long progressBytes, long totalBytes) {
        // The product is taken as a long before the cast, so large byte counts do not overflow. A
        // total of 0 shows 0%.
        int percent = totalBytes > 0 ? (int) (progressBytes * 100 / totalBytes) : 0;
        String text = title + " " + percent + "%";
        runOnUiThread(() -> updateProgressText(progressDialog, tvTitle, text));
    }

    /**
     * A dialog already dismissed, for example by cancel, gets no further title updates.
     */
    private static void updateProgressText(AlertDialog progressDialog, TextView tvTitle, String text) {
        if (progressDialog.isShowing()) {
            tvTitle.setText(text);
        }
    }

    /**
     * Used on the cancel path, where the button's own handler has already shown the toast.
     */
    private static void dismissDialog(AlertDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dismiss checks let these be called after the user has already closed the dialog.
     */
    private void dismissAndToastSuccess(AlertDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(HistoryDetailActivity.this, R.string.export_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for I/O failures in startExport when the cancel flag is not set.
     */
    private void dismissAndToastFailureOnIoError(AlertDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(HistoryDetailActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for exceptions in startExport other than IOException.
     */
    private void dismissAndToastFailureOnError(AlertDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(HistoryDetailActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used when the space check fails and when no audio file is found for audio export.
     */
    private void dismissAndToastFailure(AlertDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(HistoryDetailActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the activity destroyed before anything else, so any handler message still queued
     * returns at once, then stops and releases the player.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        if (player != null) {
            if (playing) {
                player.pause();
                player.stop();
                playing = false;
            }
            // The player is reset and released whether or not it was playing. Setting it to null
            // makes a second pass through here skip it.
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Builds the report dialog from the loaded readings. It needs loaded and at least one reading,
     * because the start and end times come from the first and last elements.
     */
    private void onReportClick(View view) {
        if (!loaded || decibelList.size() == 0) {
            return;
        }

        ReportDialog reportDialog = new ReportDialog(this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String maxDbStr = String.format("%.1f", maxDb);
        String minDbStr = String.format("%.1f", minDb);
        // The statistics are formatted on the UI thread in the same way as the on-screen labels,
        // so the report and the screen show matching values.
        String avgDbStr = String.format("%.1f", decibelList.size() > 0 ? sumDb / decibelList.size() : 0f);
        String startTime = sdf.format(decibelList.get(0).time);
        String endTime = sdf.format(decibelList.get(decibelList.size() - 1).time);
        reportDialog.setStats(maxDbStr, minDbStr, avgDbStr, startTime, endTime);

        // The loading bar stays visible while the readings are handed to the dialog on the
        // executor, and showReportDialog hides it.
        loadingBar.setVisibility(View.VISIBLE);

        // setDecibels runs off the UI thread, and the dialog is shown only after it returns.
        MyApp.getExecutor().execute(() -> {
            reportDialog.setDecibels(decibelList);
            runOnUiThread(() -> {
                showReportDialog(reportDialog);
            });
        });
    }

    private void showReportDialog(ReportDialog reportDialog) {
        loadingBar.setVisibility(View.GONE);
        reportDialog.show();
    }

    /**
     * Renders the chart with a watermark into a bitmap, writes it as chart_temp.png in the cache
     * directory, and opens the system share sheet for it. A write error shows a share-failed
     * toast.
     */
    private void onShareChartClick(View view) {
        if (!loaded) {
            return;
        }
        // RGB_565 has no alpha, so the canvas is filled white first to give the chart a white
        // background instead of black. The chart is drawn here on the UI thread; only the file
        // is written on the executor.
        Bitmap chartBitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(chartBitmap);
        canvas.drawColor(Color.WHITE);
        chart.draw(canvas);
        drawWatermark(canvas);
        MyApp.getExecutor().execute(() -> {
            File chartFile = new File(getCacheDir(), "chart_temp.png");
            // Any previous share image is deleted first, so the new PNG is written to a fresh
            // file.
            if (chartFile.exists()) FileUtils.delete(chartFile);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(chartFile);
                chartBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // The share runs on the UI thread because it starts an activity.
                runOnUiThread(() -> shareChartFile(chartFile));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> showShareFailed());
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ioEx) { ioEx.printStackTrace(); }
                }
            }
        });
    }

    private void drawWatermark(Canvas canvas) {
        // Sizes follow the canvas height. Example: a 1000x700 canvas gives iconSize 100 and a
        // side margin of 25. The icon then spans x 875 to 975, and the app name is centred at x
        // 925, under the icon. The text size is 100 / 4.6, about 21.7 px.
        int iconSize = canvas.getHeight() / 7;
        float sideMargin = iconSize / 4f;
        // The gap below the text is a fixed 29 dp, converted to pixels, whatever the canvas size.
        float bottomBarMargin = DensityUtils.dpToPx(this, 29);
        // 创建画笔
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(iconSize / 4.6f);
        textPaint.setColor(getResources().getColor(R.color.colorAccent));
        float right = canvas.getWidth() - sideMargin;
        float y = canvas.getHeight() - bottomBarMargin;
        float left = canvas.getWidth() - sideMargin - iconSize;
        float top = canvas.getHeight() - bottomBarMargin - iconSize;

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.app_icon);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The icon box is lifted by one line of text height, the font's bottom minus top, so the
        // app name fits under the icon. The icon's bottom edge moves up by the same amount.
        top -= (fm.bottom - fm.top);

        // Alpha 166 of 255 draws the icon partly transparent over the chart.
        drawable.setAlpha(166);
        drawable.setBounds((int) left, (int) top, (int) right, (int) (y - (fm.bottom - fm.top)));
        drawable.draw(canvas);
        String watermark = getString(R.string.app_name);
        float halfIconSize = iconSize / 2f;
        // With centre alignment this x puts the name's middle under the icon's middle, on a
        // baseline bottomBarMargin above the canvas bottom.
        canvas.drawText(watermark, left + halfIconSize, y, textPaint);
    }

    private void showShareFailed() {
        Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The file is shared through the app's FileProvider authority, with temporary read permission,
     * so the receiving app can open the cache file.
     */
    private void shareChartFile(File chartFile) {
        Uri uri = FileProvider.getUriForFile(this, "com.lordavia.mi.soundmeter.fileprovider", chartFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    /**
     * Package-level accessors for the menu and dialog listeners in this package. The list getters
     * return the same list instances this activity fills and exports from.
     */
    String getRecordName() {
        return recordName;
    }

    List<String> getPhotoPaths() {
        return photoPaths;
    }

    List<String> getVideoPaths() {
        return videoPaths;
    }

    /**
     * Lets classes in the same package open the count tip dialog, which is private here.
     */
    void invokeShowCountTip() {
        showCountTipDialog();
    }

    /**
     * Shows a non-cancelable tip with a button that opens the become-VIP screen, and a close
     * button.
     */
    private void showCountTipDialog() {
        // The dialog and its click listeners are built only on the first call; later calls show
        // the same instance again.
        if (countTipDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Sign_In_dialog);
            View dialogView = View.inflate(this, R.layout.dialog_export_count_tip, null);
            builder.setView(dialogView);
            builder.setCancelable(false);
            countTipDialog = builder.create();
            countTipDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialogView.findViewById(R.id.tv_vip_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countTipDialog.dismiss();
                    // The become-VIP screen opens only when the user is logged in; otherwise the
                    // button just closes the dialog.
                    if (VipManager.getInstance().isLogin(HistoryDetailActivity.this)) {
                        HistoryDetailActivity.this.startActivity(new Intent(HistoryDetailActivity.this, BeComeVipActivity.class));
                    }
                }
            });
            dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countTipDialog.dismiss();
                    // Closing the tip logs an "ENTRY_EXPORT" analytics event with no parameters.
                    AnalyticsManager.getInstance().logEvent(HistoryDetailActivity.this, "ENTRY_EXPORT", null);
                }
            });
        }
        countTipDialog.show();
    }
}
