package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;

/** Stand-in for HMS IAP's helper (HMS is not served): the HMS sign-in screen's "return_code", 0 = signed in. */
public class IapClientHelper {

    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? OrderStatusCode.ORDER_STATE_FAILED
                : data.getIntExtra("return_code", OrderStatusCode.ORDER_STATE_FAILED);
    }
}
