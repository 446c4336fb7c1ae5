/*
 * Both pay entry points store the callback and open AliPayProcessActivity with a single extra
 * whose key tells it which flow to run.
 */
package com.lordavia.opensdk.ali;

import android.content.Context;
import android.content.Intent;

import pay.PayService;

/**
 * Alipay: AliPayProcessActivity pays an order string through PayTask, or opens Alipay's signing
 * page with a sign string, and answers here.
 */
public class AliPayService extends PayService {

    public void payWithOrderInfo(Context context, String orderInfo, Callback callback) {
        start(context, "EXTRA_ORDER_INFO", orderInfo, callback);
    }

    public void payWithSignInfo(Context context, String signInfo, Callback callback) {
        start(context, "EXTRA_SIGN_INFO", signInfo, callback);
    }

    private void start(Context context, String key, String value, Callback callback) {
        // The callback is stored before the screen starts so its answer has a target; starting
        // another payment first replaces it.
        setCallback(callback);
        // NEW_TASK lets a non-activity context start the screen.
        context.startActivity(new Intent(context, AliPayProcessActivity.class)
                .putExtra(key, value)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
