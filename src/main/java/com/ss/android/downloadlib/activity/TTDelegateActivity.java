/*
 * Runs d() on create and on each new intent; onNewIntent stores the intent with setIntent first,
 * so getIntent inside an override of d() returns the latest intent rather than the one that
 * created the screen.
 */
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Base of the download jump screens: handles its intent in {@link #d()}, when created and when started again. */
public class TTDelegateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        d();
    }

    protected void d() {
    }
}
