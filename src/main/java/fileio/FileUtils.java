/*
 * Each delete returns true only when something was removed: null input, a missing file or any
 * failure gives false.
 */
package fileio;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

/** Deletes files by path, by File, or a picked document by its Uri; a missing one is ignored. */
public class FileUtils {
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean delete(File file) {
        // exists is checked first so a missing file reports false without an attempt.
        return file != null && file.exists() && file.delete();
    }

    public static boolean delete(Uri uri, Context context) {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            // Any exception from the document provider, such as a Uri it cannot handle, gives
            // false.
            return false;
        }
    }
}
