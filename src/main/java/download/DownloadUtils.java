/*
 * startDownload queues a fresh system download from the url and logs the new id beside the old
 * one; openPackage launches an installed app and only logs when none can be launched.
 */
package download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import u5.Logger;

/** Opens a downloaded app, or downloads it again from its backup url with Android's DownloadManager. */
public class DownloadUtils {
    public static void startDownload(Context context, String packageName, long downloadId, String url, boolean showNotification) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification shows and stays after completion only when asked; otherwise the
        // download runs hidden.
        request.setNotificationVisibility(showNotification
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        // downloadId is used only in this log line; the queued download gets the new id returned
        // by enqueue.
        Logger.log("download " + packageName + " (" + downloadId + ") again as " + id);
    }

    /** Starts the package's launch screen; a screen that is not kept lets it open in a task of its own. */
    public static void openPackage(Context context, String packageName, long downloadId, boolean keepActivity) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launch screen.
        if (launch == null) {
            Logger.log("open " + packageName + " (" + downloadId + "): not installed");
            return;
        }
        if (!keepActivity) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(launch);
    }
}
