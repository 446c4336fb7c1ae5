/*
 * onCreate opens PreferenceHelper before FactorUpdater.update, and the order matters because
 * update reads the factor from that store.
 */
package com.lordavia.soundmeter.application;

import android.app.Application;

import calibration.FactorUpdater;
import prefs.PreferenceHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the app-wide background executor that the screens load and export on,
 * and opens the settings store with the saved calibration factor.
 */
public class MyApp extends Application {

    /**
     * A cached pool adds a thread for each concurrent task and reuses idle ones; being static, it
     * lives as long as the process.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
        FactorUpdater.update();
    }

    /**
     * Exposed only as Executor, so callers can submit work but cannot shut the pool down.
     */
    public static Executor getExecutor() {
        return executor;
    }
}
