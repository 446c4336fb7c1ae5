/*
 * Runs a Huawei in-app payment inside a short-lived activity, driven by intent extras that give
 * the product, price type, order number and step. onCreate either hands step 3 straight to
 * HuaweiPayService.startPayFlow or checks the IAP environment. A ready environment, or an HMS
 * login resolved under request code 1, leads to dispatchPay. Step 1 buys directly, or for
 * subscriptions first queries owned purchases, while step 2 opens subscription editing. The
 * purchase screen returns under request code 2, where its return code becomes a PayResult handed
 * to the pay service, and every path ends by finishing the activity.
 */
package com.lordavia.opensdk.huawei.pay;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.lordavia.opensdk.core.R;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import pay.IPayManager;
import pay.PayManager;

import org.json.JSONException;
import org.json.JSONObject;

import payentity.PayResult;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

public class HuaweiPayProcessActivity extends BaseProcessActivity {

    /**
     * Product, price type and order number are read once from intent extras in onCreate and reused
     * by launchPurchase and by the result handling.
     */
    private String productId;
    private int priceType;
    private String outTradeNo;
    /**
     * Value 3 is also accepted, but only by onCreate, which passes it to payService.startPayFlow.
     */
    private int processMethod; //步骤 1 检测状态  2  编辑订阅
    /**
     * Looked up from PayManager in onCreate; it receives the PayResult from the request code 2
     * branch and runs the step 3 flow.
     */
    private HuaweiPayService payService;

    /**
     * Asks the IAP client whether payment can run. Success moves on to dispatchPay, while an
     * unsupported account area, or any other IapApiException status apart from not-logged-in,
     * shows the not-supported message and closes.
     */
    private void checkEnvReady() {
        Task<IsEnvReadyResult> task = Iap.getIapClient(this).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                dispatchPay();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (exception instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) exception;
                    Status status = apiException.getStatus();
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        if (status.hasResolution()) {
                            //HMS未登录，拉起HMS登录页面弹出登录框
                            try {
                                // Request code 1 brings the login result back to onActivityResult,
                                // which calls dispatchPay again once the returned code is
                                // ORDER_STATE_SUCCESS.
                                status.startResolutionForResult(HuaweiPayProcessActivity.this, 1);
                            } catch (IntentSender.SendIntentException exp) {
                                showMessageAndFinish(R.string.not_support_pay_huawei);
                            }
                        }
                    } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        showMessageAndFinish(R.string.not_support_pay_huawei);
                    } else {
                        Log.e("HWPayProcessActivity", "checkIsSupport error. getStatusCode:" + status.getStatusCode() + ",msg:" + status.getStatusMessage());
                        showMessageAndFinish(R.string.not_support_pay_huawei);
                    }
                }
            }
        });
    }

    /**
     * 编辑订阅
     */
    private void startEditSubscribe() {
        // Opens the IAP subscription screen. The activity finishes on both success and failure,
        // since no later result is expected for this step.
        StartIapActivityReq startIapActivityReq = new StartIapActivityReq();
        startIapActivityReq.setType(2);
        Task<StartIapActivityResult> task = Iap.getIapClient(this).startIapActivity(startIapActivityReq);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult startIapActivityResult) {
                Log.d("HWPayProcessActivity", " editSubscribe onSuccess");
                if (startIapActivityResult != null) {
                    // finish runs whether or not a result object came back.
                    startIapActivityResult.startActivity(HuaweiPayProcessActivity.this);
                }
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.e("HWPayProcessActivity", "editSubscribe onFailure.", exception);
                Toast.makeText(HuaweiPayProcessActivity.this, R.string.open_edit_subscribe_faild, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 处理以往购买数据查询返回值
     */
    private void handleOwnedPurchases(OwnedPurchasesResult result) {
        // An empty owned-purchase list means no earlier subscription on the Huawei side, so a new
        // purchase starts at once.
        if (result.getInAppPurchaseDataList().size() == 0) {
            launchPurchase();
        } else {
            try {
                // Only the first owned entry is parsed. subIsvalid false lets the user buy again,
                // true shows the already-subscribed message, and a missing key or malformed JSON
                // lands in the catch as a pay error.
                JSONObject subJson = new JSONObject(result.getInAppPurchaseDataList().get(0));
                if (!subJson.getBoolean("subIsvalid")) {
                    launchPurchase();
                } else {
                    showMessageAndFinish(R.string.has_subscribe_order);
                }
            } catch (JSONException e) {
                showMessageAndFinish(R.string.pay_error);
            }
        }
    }

    /**
     * 处理以往购买数据查询异常
     */
    private void handlePurchaseQueryError(Exception e) {
        showMessageAndFinish(R.string.pay_error);
    }

    /**
     * Shared exit for error and notice paths: it only shows the toast and finishes, so no
     * PayResult reaches payService from here.
     */
    private void showMessageAndFinish(@StringRes int strId) {
        Toast.makeText(HuaweiPayProcessActivity.this, strId, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Reached from the environment check and again after the HMS login resolution; processMethod
     * values other than 1 and 2 do nothing here.
     */
    private void dispatchPay() {
        if (processMethod == 1) {
            //如果不是订阅服务，直接调用发起支付
            if (priceType != IapClient.PriceType.IN_APP_SUBSCRIPTION) {
                launchPurchase();
            } else {
                //确认该用户是否在华为侧订阅过
                OwnedPurchasesReq req = new OwnedPurchasesReq();
                req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
                Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(req);
                // The query runs asynchronously, so the choice between buying and showing the
                // already-subscribed message waits for handleOwnedPurchases.
                task.addOnSuccessListener(result -> handleOwnedPurchases(result))
                        .addOnFailureListener(e -> handlePurchaseQueryError(e));
            }
        } else if (processMethod == 2) { //编辑订阅
            startEditSubscribe();
        }
    }

    private void launchPurchase() {
        // The merchant order number is attached to the purchase request as its developer payload.
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(outTradeNo);
        Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                if (status.hasResolution()) {
                    try {
                        // Request code 2 routes the purchase screen's outcome to the payment
                        // branch of onActivityResult.
                        status.startResolutionForResult(HuaweiPayProcessActivity.this, 2);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.e("HWPayProcessActivity", "requestPay startResolutionForResult error.", exp);
                        showMessageAndFinish(R.string.pay_error);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    Log.e("HWPayProcessActivity", "requestPay onFailure. returnCode:" + apiException.getStatusCode() + "  status:" + status, e);
                } else {
                    Log.e("HWPayProcessActivity", "requestPay onFailure. ", e);
                }
                showMessageAndFinish(R.string.pay_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //检测结果
        if (requestCode == 1) {
            // Result of the HMS login resolution started in checkEnvReady.
            int ret = IapClientHelper.parseRespCodeFromIntent(data);
            if (ret == OrderStatusCode.ORDER_STATE_SUCCESS) {
                dispatchPay();
            } else {
                showMessageAndFinish(R.string.not_support_pay_huawei);
            }
            //华为支付部分
        } else if (requestCode == 2) {
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            Log.i("HWPayProcessActivity", "onActivityResult purchaseResultInfo:" + purchaseResultInfo.getReturnCode() + ",getErrMsg:" + purchaseResultInfo.getErrMsg());
            String errorMsg;
            PayResult payResult=null;
            // Maps the IAP return code onto a PayResult: cancel gives FAILED 1002, failure gives
            // 1005, any unlisted code gives 1001, and success carries the purchase data and its
            // signature.
            switch (purchaseResultInfo.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    errorMsg = "支付被取消";
                    payResult = new PayResult(PayResult.Status.FAILED, 1002, errorMsg);
                    break;
                case OrderStatusCode.ORDER_STATE_FAILED:
                    errorMsg = "支付失败";
                    payResult = new PayResult(PayResult.Status.FAILED, 1005, errorMsg);
                    break;
                // An already-owned product leaves payResult null, so the service gets no result
                // and only the toast explains the outcome.
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    if (priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
                        showMessageAndFinish(R.string.has_subscribe_order);
                    } else {
                        showMessageAndFinish(R.string.has_abnormity_order);
                    }
                    break;
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppSignature = purchaseResultInfo.getInAppDataSignature();
                    payResult = new PayResult(PayResult.Status.SUCCESS);
                    payResult.setMessage("支付成功");
                    payResult.setInAppPurchaseData(inAppPurchaseData);
                    payResult.setInAppDataSignature(inAppSignature);
                    // Success also sets the purchased flag on the shared PayManager instance.
                    PayManager.getInstance().setPurchased(true);
                    break;
                default:
                    errorMsg = "未知";
                    payResult = new PayResult(PayResult.Status.FAILED, 1001, errorMsg);
                    break;
            }
            if( payResult != null) {
                payService.notifyPayResult(payResult);
            }
            // Closes every payment outcome, including the owned case, where showMessageAndFinish
            // has already called finish.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to a consumable price type and to step 1; product id and order
        // number stay null if absent.
        priceType = getIntent().getIntExtra("EXTRA_PRICE_TYPE", IapClient.PriceType.IN_APP_CONSUMABLE);
        productId = getIntent().getStringExtra("EXTRA_PRODUCT_ID");
        outTradeNo = getIntent().getStringExtra("EXTRA_OUT_TRADE_NO");
        processMethod = getIntent().getIntExtra("EXTRA_PROCESS_METHOD", 1);
        // The cast assumes the HUAWEI_PAY entry held by PayManager is a HuaweiPayService.
        payService = (HuaweiPayService) ((PayManager) PayManager.getInstance()).getPayService(IPayManager.PayType.HUAWEI_PAY);
        // Step 3 skips the environment check and lets the pay service run the purchase with only
        // the product id.
        if (processMethod == 3) {
            payService.startPayFlow(this, productId);
        } else {
            checkEnvReady();
        }
    }
}
