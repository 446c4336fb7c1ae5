package com.huawei.hms.iap.entity;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for HMS IAP's answer to StartIapActivityReq (HMS is not served): opens that screen. */
public class StartIapActivityResult {

    private final Intent intent;

    public StartIapActivityResult(Intent intent) {
        this.intent = intent;
    }

    public void startActivity(Activity activity) {
        activity.startActivity(intent);
    }
}
