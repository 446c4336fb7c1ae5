package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask, compiled over the served one: under Robolectric the served
 * PayTask gives no usable answer (with Robolectric's clock it refuses every call as a repeated
 * request, 5000; with the clock moved on it goes out to Alipay's gateway over the network). This one
 * answers unpaid (resultStatus "4000") unless a caller's own call (a test's) sets the answer.
 */
public class PayTask {

    private static Map<String, String> answer;

    static {
        reset();
    }

    public PayTask(Activity activity) {
    }

    public static void reset() {
        setAnswer("4000", "");
    }

    public static void setAnswer(String resultStatus, String result) {
        answer = new HashMap<>();
        answer.put("resultStatus", resultStatus);
        answer.put("result", result);
    }

    /**
     * Ignores the order string and the activity and opens no payment page, unlike Alipay's payV2.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return new HashMap<>(answer);
    }
}
