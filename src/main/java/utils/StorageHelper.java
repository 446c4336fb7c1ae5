package utils;

import android.content.Context;

import java.io.File;

/** The app's folders: the readings (.txt) of each record and its recordings. */
public class StorageHelper {
    public static String getDataDir(Context context) {
        return new File(context.getExternalFilesDir(null), "data").getAbsolutePath();
    }

    public static String getRecordDir(Context context) {
        return new File(context.getExternalFilesDir(null), "record").getAbsolutePath();
    }
}
