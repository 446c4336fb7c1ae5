/*
 * Robolectric tests for the export menu of the history detail screen. Each test picks an item from
 * the export PopupMenu and checks one of these: the VIP gate, copies into per-type public folders,
 * the ZIP written to a created document, or a failure path. Every test starts from one record with
 * three readings, two photos, one video and a .wav recording. VipManager's flags decide whether
 * the tip dialog appears or the export runs, and media read permissions must be granted before
 * anything is copied. Results are read from toasts, and tests count them because each export shows
 * one.
 */
package com.lordavia.soundmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.PopupMenu;

import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.mi.soundmeter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jxl.Workbook;
import utils.StorageHelper;
import z6.VipManager;

@RunWith(RobolectricTestRunner.class)
public class HistoryExportTest {
    private static final long NAME = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fixture files created in writeRecord, compared byte for byte with the exported copies.
     */
    private File wav;
    private File firstPhoto;
    private File secondPhoto;
    private File video;

    @Before
    public void writeRecord() throws Exception {
        // Times NAME, NAME+1000 and NAME+2000 put the first photo, the video and the second photo
        // in that order, and Records.write receives the paths in that same order.
        String photoDir = context.getExternalFilesDir("photo").getPath();
        firstPhoto = Records.file(photoDir, "1.jpg", new byte[]{1, 2, 3}, NAME);
        secondPhoto = Records.file(photoDir, "2.jpg", new byte[]{4, 5}, NAME + 2000);
        video = Records.file(context.getExternalFilesDir("video").getPath(), "v.mp4", new byte[]{9, 9}, NAME + 1000);
        Records.write(context, NAME, new float[]{40, 55, 48}, firstPhoto.getPath(), video.getPath(), secondPhoto.getPath());
        // The recording is named NAME.wav inside the record folder, matching the record key.
        wav = Records.file(StorageHelper.getRecordDir(context), NAME + ".wav", new byte[]{7, 7, 7, 7}, NAME);
    }

    /**
     * VipManager is a singleton, so its flags are cleared after each test and the next test starts
     * as a non-VIP, logged-out user.
     */
    @After
    public void resetAccount() {
        VipManager.getInstance().setVip(false);
        VipManager.getInstance().setLogin(false);
    }

    /**
     * Opens the screen for NAME and blocks until the loading view is GONE.
     */
    private HistoryDetailActivity open() throws InterruptedException {
        Intent intent = new Intent(context, HistoryDetailActivity.class).putExtra("NAME", String.valueOf(NAME));
        HistoryDetailActivity activity = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        Records.waitUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Opens the export menu and fires its click listener directly for the given item, without the
     * popup ever being shown.
     */
    private static void pick(HistoryDetailActivity activity, int item) {
        activity.findViewById(R.id.tv_export).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /**
     * Grants the audio, image and video read permissions. Tests that skip this get a permission
     * request instead of an export.
     */
    private void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Where an export is expected to land: a soundmeter folder inside the given public directory.
     */
    private static File shared(String folder, String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(folder), "soundmeter"), name);
    }

    @Test
    public void aNonVipGetsTheCountTipWhoseButtonOpensTheVipPageWhenLoggedIn() throws Exception {
        HistoryDetailActivity activity = open();

        // Not VIP and not logged in: the tip opens, and its button closes it and starts nothing.
        pick(activity, R.id.audio);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.tv_vip_go).performClick();
        assertFalse(tip.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After login, the button on the captured tip opens the VIP page. No recording is copied
        // in either case.
        VipManager.getInstance().setLogin(true);
        pick(activity, R.id.all);
        tip.findViewById(R.id.tv_vip_go).performClick();
        assertEquals(BeComeVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shared(Environment.DIRECTORY_MUSIC, wav.getName()).exists());
    }

    @Test
    public void aVipExportsTheRecordingPhotosVideosAndChartToTheSharedFolders() throws Exception {
        // Four exports in a row, each waiting for its own toast, so toast counts 1 to 4 keep the
        // checks in order.
        VipManager.getInstance().setVip(true);
        grantMedia();
        HistoryDetailActivity activity = open();

        pick(activity, R.id.audio);
        Records.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(context.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        // The exported recording keeps its file name and its bytes.
        assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(shared(Environment.DIRECTORY_MUSIC, wav.getName()).toPath()));

        // Photos land in Pictures under their own names, and both copies must exist.
        pick(activity, R.id.photo);
        Records.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(context.getString(R.string.save_success_to_gallery), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(secondPhoto.toPath()), Files.readAllBytes(shared(Environment.DIRECTORY_PICTURES, "2.jpg").toPath()));
        assertTrue(shared(Environment.DIRECTORY_PICTURES, "1.jpg").exists());

        pick(activity, R.id.video);
        Records.waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(context.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(shared(Environment.DIRECTORY_MOVIES, "v.mp4").toPath()));

        // The chart goes into a chart_photo folder in Pictures as a single .png with a generated
        // name.
        pick(activity, R.id.chart);
        Records.waitUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(context.getString(R.string.save_success_to_gallery), ShadowToast.getTextOfLatestToast());
        File[] charts = shared(Environment.DIRECTORY_PICTURES, "chart_photo").listFiles();
        assertEquals(1, charts.length);
        assertTrue(charts[0].getName().endsWith(".png"));
    }

    @Test
    public void aVipZipHoldsTheTableChartRecordingPhotosAndVideos() throws Exception {
        VipManager.getInstance().setVip(true);
        grantMedia();
        // Moves the second photo's time to NAME+500, before the video at NAME+1000; the expected
        // entry order still puts both photos ahead of the video.
        assertTrue(secondPhoto.setLastModified(NAME + 500));
        HistoryDetailActivity activity = open();

        // The bytes written to the chosen document are captured in picked.zip under the files
        // folder, so the archive can be read back.
        File picked = new File(context.getFilesDir(), "picked.zip");
        zipInto(activity, Uri.parse("content://documents/picked.zip"), new FileOutputStream(picked));
        Records.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(context.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());

        try (ZipFile zip = new ZipFile(picked)) {
            List<String> types = new ArrayList<>();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                // Collects each entry's extension in order; an entry name without a dot would make
                // substring throw here.
                types.add(entry.getName().substring(entry.getName().lastIndexOf('.')));
                if (entry.getName().endsWith(".xls")) {
                    // The spreadsheet's first sheet has four rows for three readings, one more
                    // than the readings.
                    assertEquals(4, Workbook.getWorkbook(zip.getInputStream(entry)).getSheet(0).getRows());
                }
            }
            assertEquals(List.of(".xls", ".png", ".wav", ".jpg", ".jpg", ".mp4"), types);
        }
        // The export folder is empty afterwards, so nothing is left behind in it once the zip is
        // written.
        assertEquals(0, new File(StorageHelper.getExportDir(context)).list().length);
    }

    @Test
    public void aZipThatDoesNotFitIsNotWritten() throws Exception {
        VipManager.getInstance().setVip(true);
        grantMedia();
        // Both data and external storage report 100 blocks with only one free and one available
        // block, so there is almost no room for the zip.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        HistoryDetailActivity activity = open();

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        zipInto(activity, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:picked.zip"), written);
        Records.waitUntil(() -> ShadowToast.shownToastCount() == 1);

        assertEquals(context.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // The failure toast shows and not a single byte reaches the output stream.
        assertEquals(0, written.size());
    }

    /**
     * Picking ALL makes the screen ask for a document to create. The output stream is registered
     * for the document URI before the result is delivered, so the write that the result triggers
     * goes into out.
     */
    private void zipInto(HistoryDetailActivity activity, Uri document, OutputStream out) {
        pick(activity, R.id.all);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        shadowOf(context.getContentResolver()).registerOutputStream(document, out);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
    }

    @Test
    public void aMissingPhotoStopsThePhotoExportWithAFailure() throws Exception {
        VipManager.getInstance().setVip(true);
        grantMedia();
        // With the first photo deleted, the photo export fails before the second photo is copied.
        assertTrue(firstPhoto.delete());
        HistoryDetailActivity activity = open();

        pick(activity, R.id.photo);
        Records.waitUntil(() -> ShadowToast.shownToastCount() == 1);

        assertEquals(context.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(shared(Environment.DIRECTORY_PICTURES, secondPhoto.getName()).exists());
    }

    @Test
    public void aDeniedPermissionWritesNothing() throws Exception {
        VipManager.getInstance().setVip(true);
        // No media permissions are granted, so picking audio ends in a permission request.
        HistoryDetailActivity activity = open();

        pick(activity, R.id.audio);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers that request with a denial by calling the result callback directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denial is followed by no dialog and no copied file.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(shared(Environment.DIRECTORY_MUSIC, wav.getName()).exists());
    }
}
