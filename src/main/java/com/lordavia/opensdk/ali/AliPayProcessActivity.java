package com.lordavia.opensdk.ali;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import pay.IPayManager;
import pay.PayManager;
import payentity.PayResult;

public class AliPayProcessActivity extends BaseProcessActivity {

    private AliPayService payService;
    /**
     * Holds whichever extra was found; the sign path also passes it back as the result info.
     */
    private String payParams;
    private PayResultHandler handler;

    // 使用静态内部类防止内存泄漏
    private static class PayResultHandler extends Handler {
        private final WeakReference<AliPayProcessActivity> activityRef;

        PayResultHandler(AliPayProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AliPayProcessActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) return;

            // 1：支付结果
            if (msg.what == 1) {
                // msg.obj is the map returned by payV2, wrapped by payresult.PayResult, which is a
                // different class from the payentity PayResult sent to the service.
                payresult.PayResult payResult = new payresult.PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                PayResult aliPayResult;
                // Only the status "9000" counts as success; any other status, including null,
                // becomes failure 1005.
                if (TextUtils.equals(resultStatus, "9000")) {
                    aliPayResult = new PayResult(PayResult.Status.SUCCESS, 1000, resultInfo);
                } else {
                    aliPayResult = new PayResult(PayResult.Status.FAILED, 1005, resultInfo);
                }
                activity.payService.notifyPayResult(aliPayResult);
                activity.finish();
            }
        }
    }

    /**
     * 使用订单信息进行支付
     */
    private void payWithOrderInfo() {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AliPayProcessActivity.this);
                // payV2 blocks until the payment ends, which is why it runs on a separate thread
                // rather than in onCreate.
                Map<String, String> result = alipay.payV2(payParams, false);
                // The message is delivered to PayResultHandler, which was created on the main
                // thread in onCreate, so notifying and finishing happen there.
                Message msg = handler.obtainMessage(1);
                msg.obj = result;
                msg.sendToTarget();
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * 使用 sign字符串 进行支付
     */
    private void payWithSignInfo() {
        try {
            // The sign string is URL-encoded into the sign_params query parameter of the alipays
            // URI.
            String url = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + URLEncoder.encode(new String(payParams.getBytes(), StandardCharsets.UTF_8), "UTF-8");
            // Request code 0x100 is the one onActivityResult matches to start the delayed success.
            startActivityForResult(new Intent("android.intent.action.VIEW",
                    Uri.parse(url)), 0x100);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, failure 1005 is reported with the raw parameters as info.
            PayResult result = new PayResult(PayResult.Status.FAILED, 1005, payParams);
            payService.notifyPayResult(result);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: any result code from Alipay on request 0x100 leads, 3000 ms later, to a success
        // with code 1000; the resultCode and data are not inspected.
        if (requestCode == 0x100) {
            //从支付宝返回后，延迟 3 秒按成功处理
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PayResult result = new PayResult(PayResult.Status.SUCCESS, 1000, payParams);
                    payService.notifyPayResult(result);
                    finish();
                }
            }, 3000);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the registered ALI_PAY service is an AliPayService.
        payService = (AliPayService) ((PayManager) PayManager.getInstance()).getPayService(IPayManager.PayType.ALI_PAY);
        handler = new PayResultHandler(this);

        payParams = getIntent().getStringExtra("EXTRA_ORDER_INFO");
        // Order info takes precedence; the sign extra is read only when order info is absent.
        if (payParams != null) {
            payWithOrderInfo();
        } else {
            payParams = getIntent().getStringExtra("EXTRA_SIGN_INFO");
            if (payParams != null) {
                payWithSignInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
