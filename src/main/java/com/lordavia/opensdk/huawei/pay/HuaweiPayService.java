/*
 * pay stores the price type, order number and callback on this instance, then opens
 * HuaweiPayProcessActivity with all its inputs as extras. When that screen calls startPayFlow, the
 * stored price type and order number go into the IAP purchase request. Failure to create or launch
 * the purchase page reports FAILED with code 1005 through the callback and closes the screen.
 */
package com.lordavia.opensdk.huawei.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseIntentReq;

import pay.PayService;
import payentity.PayResult;

/**
 * Huawei IAP: HuaweiPayProcessActivity runs the purchase and answers here. processMethod 1 checks
 * the environment and buys (a subscription only when none is owned and valid), 2 opens Huawei's
 * subscription manager, 3 buys at once through startPayFlow.
 */
public class HuaweiPayService extends PayService {

    /**
     * Set by pay and read by startPayFlow, so pay must run first on the same instance.
     */
    private int priceType;
    private String outTradeNo;

    public void pay(Context context, int processMethod, int priceType, String productId, String outTradeNo,
                    Callback callback) {
        this.priceType = priceType;
        this.outTradeNo = outTradeNo;
        setCallback(callback);
        context.startActivity(new Intent(context, HuaweiPayProcessActivity.class)
                .putExtra("EXTRA_PROCESS_METHOD", processMethod)
                .putExtra("EXTRA_PRICE_TYPE", priceType)
                .putExtra("EXTRA_PRODUCT_ID", productId)
                .putExtra("EXTRA_OUT_TRADE_NO", outTradeNo)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the purchase page for the activity; its onActivityResult (request 2) then answers. */
    public void startPayFlow(Activity activity, String productId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(outTradeNo);
        Iap.getIapClient(activity).createPurchaseIntent(req).addOnSuccessListener(result -> {
            try {
                result.getStatus().startResolutionForResult(activity, 2);
            } catch (IntentSender.SendIntentException e) {
                // A launch failure and a failed request end the same way, through fail.
                fail(activity, e.getMessage());
            }
        }).addOnFailureListener(e -> fail(activity, e.getMessage()));
    }

    private void fail(Activity activity, String message) {
        // The result is passed on before finish, so the caller learns of the failure even though
        // the screen closes.
        notifyPayResult(new PayResult(PayResult.Status.FAILED, 1005, message));
        activity.finish();
    }
}
