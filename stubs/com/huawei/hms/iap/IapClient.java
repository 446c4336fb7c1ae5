package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei's billing client (HMS is not served). By default the environment is ready,
 * nothing is owned and the pay screen answers unpaid (failed); only a caller's own call (a test's)
 * changes that through setEnvStatus, setOwnedPurchases or setPurchaseAnswer.
 */
public class IapClient {

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        /**
         * HMS numbers subscriptions 2, with 1 for non-consumables, a type this stub does not have.
         */
        int IN_APP_SUBSCRIPTION = 1;
    }

    private static int envStatus;
    private static List<String> ownedPurchases;
    private static PurchaseResultInfo purchaseAnswer;

    static {
        reset();
    }

    public static void reset() {
        envStatus = OrderStatusCode.ORDER_STATE_SUCCESS;
        ownedPurchases = new ArrayList<>();
        purchaseAnswer = new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, "unpaid", null, null);
    }

    public static void setEnvStatus(int statusCode) {
        envStatus = statusCode;
    }

    public static void setOwnedPurchases(List<String> inAppPurchaseDataList) {
        ownedPurchases = inAppPurchaseDataList;
    }

    public static void setPurchaseAnswer(int returnCode, String inAppPurchaseData, String inAppDataSignature) {
        purchaseAnswer = new PurchaseResultInfo(returnCode, null, inAppPurchaseData, inAppDataSignature);
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (envStatus == OrderStatusCode.ORDER_STATE_SUCCESS) {
            return new Task<>(new IsEnvReadyResult(), null);
        }
        Intent signIn = envStatus == OrderStatusCode.ORDER_HWID_NOT_LOGIN
                ? new Intent("com.huawei.hms.account.SIGN_IN").setPackage("com.huawei.hwid") : null;
        return new Task<>(null, new IapApiException(new Status(envStatus, "environment not ready", signIn)));
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        return new Task<>(new StartIapActivityResult(new Intent("com.huawei.hms.iap.IAP_ACTIVITY")
                .setPackage("com.huawei.hwid").putExtra("type", req.getType())), null);
    }

    /**
     * The request's price type is ignored, so every query gets the same list, unlike HMS, which
     * returns only purchases of the asked type.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return new Task<>(new OwnedPurchasesResult(ownedPurchases), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent payScreen = new Intent("com.huawei.hms.iap.PAY").setPackage("com.huawei.hwid")
                .putExtra("product_id", req.getProductId())
                .putExtra("price_type", req.getPriceType())
                .putExtra("developer_payload", req.getDeveloperPayload());
        return new Task<>(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, null, payScreen)), null);
    }

    /** What the pay screen answered; the returned data is not read: the answer is the stand-in's. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return purchaseAnswer;
    }
}
