/*
 * Builds the on-disk state that tests need and waits for background work to finish. write turns
 * decibel readings and optional media paths into the JSON a recording file holds while recording
 * is still going on, then passes the bytes to file. file creates parent folders, writes the
 * content and sets the modification time. forgetSharedPaths must run before a test shares a file,
 * and waitUntil pumps the main looper until a condition holds.
 */
package com.lordavia.soundmeter;

import android.content.Context;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import utils.StorageHelper;

/** Test helper: writes records as the recorder leaves them and waits for background work. */
class Records {
    /**
     * Writes {@code <name>.txt} with one reading a second from name on (the last "]" left out, as
     * while recording); media[i] (a photo, a video if it ends in .mp4, or null) goes with reading i.
     */
    static File write(Context context, long name, float[] dbs, String... media) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < dbs.length; i++) {
            // Missing or null media entries become the quoted text "null", not JSON null. For
            // example, three readings with one media entry give "null" paths for readings 1 and 2.
            String path = i < media.length && media[i] != null ? "\"" + media[i] + "\"" : "\"null\"";
            // A path ending in .mp4 goes into videoPath and leaves photoPath as "null". Any other
            // path counts as a photo.
            boolean video = path.endsWith(".mp4\"");
            // Locale.US keeps the decimal point a dot. Reading i is stamped name + i seconds, so
            // name 1000 and i 2 give time 3000.
            json.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"time\":%d,\"db\":%.1f,\"photoPath\":%s,\"videoPath\":%s}",
                    name + i * 1000L, dbs[i], video ? "\"null\"" : path, video ? path : "\"null\""));
        }
        // The modification time is one second past the last reading, so name 1000 with three
        // readings gives 4000.
        return file(StorageHelper.getDataDir(context), name + ".txt", json.toString().getBytes(), name + dbs.length * 1000L);
    }

    static File file(String dir, String name, byte[] content, long lastModified) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // This is set after the stream has closed, because the write itself would update the time.
        // The boolean result is ignored.
        file.setLastModified(lastModified);
        return file;
    }

    /**
     * FileProvider keeps each authority's folders in a static cache, which outlives the test that
     * filled it (each test has a new cache folder): forget them before a test shares a file.
     */
    static void forgetSharedPaths() throws ReflectiveOperationException {
        // sCache is a private static field, so it is read with a null receiver after
        // setAccessible.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (work on MyApp's executor posts back to it). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds of wall-clock time, after which the wait fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs anything already posted to the main looper. The short
            // sleep gives background threads time to post more.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
