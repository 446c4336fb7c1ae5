/*
 * Shows the splash layout and, after SPLASH_TIME, uses the intent action to decide whether to open
 * HistoryActivity before finishing. The delayed step runs on the main looper and is cancelled if
 * the screen is destroyed first.
 */
package com.lordavia.soundmeter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.mi.soundmeter.R;

/**
 * The launcher: shows the splash screen, then opens the history list. Started again with
 * MVT_ACTION_RESUME_SPLASH_SHOW (BaseActivity.showSplashAgain) it only shows the splash and
 * closes, back to the screen the user was on.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Milliseconds before onSplashDone runs.
     */
    static final long SPLASH_TIME = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(this::onSplashDone, SPLASH_TIME);
    }

    private void onSplashDone() {
        // Only the resume action skips the list; any other action, null included, opens
        // HistoryActivity.
        if (!"MVT_ACTION_RESUME_SPLASH_SHOW".equals(getIntent().getAction())) {
            startActivity(new Intent(this, HistoryActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending post keeps a destroyed splash from opening HistoryActivity later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
