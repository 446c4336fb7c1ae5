/*
 * Base activity for the SDK's login and pay process screens; on creation it only shows the shared
 * sdk_process layout.
 */
package com.lordavia.opensdk.core.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lordavia.opensdk.core.R;

public class BaseProcessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_process);
    }
}
