/*
 * Resolves the app's folders under its external-files and cache directories and copies files out
 * of them. exportFile and saveImage write into the shared public folders and then ask the media
 * scanner to index the result. addFileToZip streams one file into a zip that is already open. All
 * byte copying goes through copy, which reports a running total to the callback after each chunk.
 * On failure the two export methods delete the partial file and return null, while addFileToZip
 * throws.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's folders (the readings (.txt) of each record, its recordings, temporary export files)
 * and the copies of a record's files into the shared folders or a zip.
 */
public class StorageHelper {
    /** Told the bytes copied so far. */
    public interface ProgressCallback {
        /**
         * The count is cumulative: two full chunks report 65536 and then 131072.
         */
        void onProgress(long bytes);
    }

    public static String getDataDir(Context context) {
        // Only the path is built here; unlike getExportDir, these methods do not create the
        // folder.
        return new File(context.getExternalFilesDir(null), "data").getAbsolutePath();
    }

    public static String getRecordDir(Context context) {
        return new File(context.getExternalFilesDir(null), "record").getAbsolutePath();
    }

    public static String getExportDir(Context context) {
        // mkdirs runs on every call and does nothing when the folder already exists.
        File dir = new File(context.getCacheDir(), "export");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Copies a recording (type 0), photo (1) or video (2) into soundmeter/ of the shared Music,
     * Pictures or Movies folder, where players and the gallery find it; null when it fails.
     */
    public static File exportFile(String srcPath, int type, Context context, ProgressCallback callback) {
        // type indexes this array, so any type outside 0..2 throws ArrayIndexOutOfBoundsException.
        String[] folders = {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES};
        File src = new File(srcPath);
        File dir = new File(Environment.getExternalStoragePublicDirectory(folders[type]), "soundmeter");
        // Keeps the source file's name, so a file of that name already in the folder is
        // overwritten.
        File dest = new File(dir, src.getName());
        // The source is opened first, so a missing source fails before any folder is made.
        try (InputStream in = new FileInputStream(src)) {
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(dest)) {
                copy(in, out, callback);
            }
        } catch (IOException e) {
            // Removes any partial copy. This also runs when opening the source failed and dest was
            // never written.
            dest.delete();
            return null;
        }
        // The scan is requested only after a complete copy.
        MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
        return dest;
    }

    /** Saves the image into relDir of the shared Pictures folder, for the gallery; its path, or null when it fails. */
    public static String saveImage(Bitmap bitmap, String fileName, Bitmap.CompressFormat format, Context context, String relDir) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), relDir);
        File dest = new File(dir, fileName);
        dir.mkdirs();
        boolean saved;
        try (OutputStream out = new FileOutputStream(dest)) {
            // Quality is 100. A false return from compress is handled the same way as an IO
            // failure.
            saved = bitmap.compress(format, 100, out);
        } catch (IOException e) {
            saved = false;
        }
        if (!saved) {
            dest.delete();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
        return dest.getAbsolutePath();
    }

    public static void addFileToZip(ZipOutputStream zip, File file, String entryName, ProgressCallback callback) throws IOException {
        // The caller owns the zip stream: this method opens and closes one entry but never
        // finishes or closes the zip.
        zip.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zip, callback);
        }
        zip.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out, ProgressCallback callback) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long copied = 0;
        int n;
        // read returns -1 at the end of the stream; the > 0 test also stops on a zero-length read.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            copied += n;
            // callback must not be null, because it is called after every chunk.
            callback.onProgress(copied);
        }
    }
}
