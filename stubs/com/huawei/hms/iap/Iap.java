package com.huawei.hms.iap;

import android.app.Activity;

/** Stand-in for HMS IAP's entry point (HMS is not served). */
public class Iap {

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
