/*
 * Robolectric tests that drive PayManager's Alipay and Huawei pay services from start to finish.
 * Each test registers a service and starts a payment with results::add as the callback. It then
 * takes the process activity that the service launched from the queue of started intents and feeds
 * that activity its answers. PayTask and IapClient keep the answers that a test sets before
 * paying, and PayManager is a singleton, so tearDown resets all of them after every test. Results
 * collect in one list, and onlyResult empties it one entry at a time.
 */
package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.lordavia.opensdk.ali.AliPayProcessActivity;
import com.lordavia.opensdk.ali.AliPayService;
import com.lordavia.opensdk.huawei.pay.HuaweiPayProcessActivity;
import com.lordavia.opensdk.huawei.pay.HuaweiPayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import payentity.PayResult;

@RunWith(RobolectricTestRunner.class)
public class OpenSdkPayTest {

    /**
     * Services launch their screens from this application, and the helpers read the started
     * intents from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The services' callbacks fill this list, and each check reads it through onlyResult, which
     * requires exactly one entry.
     */
    private final List<PayResult> results = new ArrayList<>();

    @After
    public void tearDown() {
        // PayManager is a singleton, and IapClient and PayTask keep the answers that tests set.
        // Clearing the registered services, the purchased flag and those answers here stops one
        // test's state from reaching the next.
        PayManager manager = (PayManager) PayManager.getInstance();
        manager.payServices.clear();
        manager.setPurchased(false);
        IapClient.reset();
        PayTask.reset();
    }

    private <T extends Activity> T startedScreen(Class<T> screen) {
        // Takes the oldest started intent off the queue. If none was started, getComponent throws
        // a NullPointerException and the test fails. setup() runs create, start and resume, so the
        // activity has acted on the service's intent before this returns.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private boolean payScreenOpened() {
        // Takes started intents off the queue until one carries the Huawei pay action. A false
        // result means the queue ran dry without one, so the queue is then empty.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if ("com.huawei.hms.iap.PAY".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private PayResult onlyResult() {
        // Removing the result keeps the list empty for the next payment in the same test.
        assertEquals(1, results.size());
        return results.remove(0);
    }

    /** PayTask runs on a worker thread; its answer comes back through the main looper. */
    private PayResult payWithOrderInfo(AliPayService service) throws InterruptedException {
        service.payWithOrderInfo(app, "app_id=2021000&biz_content={}&sign=x", results::add);
        AliPayProcessActivity activity = startedScreen(AliPayProcessActivity.class);
        // Polls for up to 500 rounds of 10 ms, about 5 s, and stops as soon as a result arrives.
        // Idling the main looper on each round runs the callback that the worker thread posted.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The process activity must close itself once it has reported.
        assertTrue(activity.isFinishing());
        return onlyResult();
    }

    @Test
    public void alipayOrderInfoAnswersThroughTheService() throws InterruptedException {
        AliPayService service = new AliPayService();
        PayManager.getInstance().addPayService(IPayManager.PayType.ALI_PAY, service);

        // No answer is set, so the PayTask stub replies with resultStatus 4000, which the service
        // must report as FAILED with code 1005.
        PayResult unpaid = payWithOrderInfo(service);
        assertEquals(PayResult.Status.FAILED, unpaid.getStatus());
        assertEquals(1005, unpaid.getCode());

        // With resultStatus 9000 the service must report SUCCESS with code 1000 and the result
        // string as its message.
        PayTask.setAnswer("9000", "paid");
        PayResult paid = payWithOrderInfo(service);
        assertEquals(PayResult.Status.SUCCESS, paid.getStatus());
        assertEquals(1000, paid.getCode());
        assertEquals("paid", paid.getMessage());
    }

    @Test
    public void alipaySignInfoOpensAlipayAndReportsAfterItsReturn() {
        AliPayService service = new AliPayService();
        PayManager.getInstance().addPayService(IPayManager.PayType.ALI_PAY, service);
        service.payWithSignInfo(app, "sign=a&b", results::add);
        AliPayProcessActivity activity = startedScreen(AliPayProcessActivity.class);

        // The sign-info flow opens Alipay through an alipays URI that carries the signed string in
        // its sign_params parameter.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("alipays", page.intent.getData().getScheme());
        assertEquals("sign=a&b", page.intent.getData().getQueryParameter("sign_params"));
        // A cancelled return from Alipay reports nothing on its own.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertTrue(results.isEmpty());

        // The result arrives only after the main looper has run 3 seconds of posted work, and it
        // is then code 1000 even though Alipay returned RESULT_CANCELED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1000, onlyResult().getCode());
        assertTrue(activity.isFinishing());
    }

    /** Buys through the Huawei pay screen, which the billing stand-in answers with returnCode. */
    private PayResult huaweiPurchase(int processMethod, int returnCode) {
        // The billing reply for this purchase: the return code, plus the purchase data and
        // signature that a successful purchase must pass through unchanged.
        IapClient.setPurchaseAnswer(returnCode, "{\"productId\":\"vip\"}", "sig");
        HuaweiPayService service = new HuaweiPayService();
        PayManager.getInstance().addPayService(IPayManager.PayType.HUAWEI_PAY, service);
        // As the tests below use it, processMethod 1 buys after the checks, 2 opens subscription
        // management and 3 buys without the environment check.
        service.pay(app, processMethod, IapClient.PriceType.IN_APP_CONSUMABLE, "vip", "order-1", results::add);
        HuaweiPayProcessActivity activity = startedScreen(HuaweiPayProcessActivity.class);

        ShadowActivity.IntentForResult payScreen = shadowOf(activity).getNextStartedActivityForResult();
        // The pay screen must be started for a result, with request code 2 and the product id as
        // an extra.
        assertEquals(2, payScreen.requestCode);
        assertEquals("vip", payScreen.intent.getStringExtra("product_id"));
        // An empty intent is enough here, because the purchase data checked below is the data set
        // on IapClient above.
        shadowOf(activity).receiveResult(payScreen.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        return onlyResult();
    }

    @Test
    public void huaweiConsumablePurchase() {
        // A cancel maps to 1002 and a failure to 1005, and neither one marks the user as
        // purchased. Each call registers a new service.
        assertEquals(1002, huaweiPurchase(1, OrderStatusCode.ORDER_STATE_CANCEL).getCode());
        assertEquals(1005, huaweiPurchase(1, OrderStatusCode.ORDER_STATE_FAILED).getCode());
        assertFalse(PayManager.getInstance().isPurchased());

        PayResult paid = huaweiPurchase(1, OrderStatusCode.ORDER_STATE_SUCCESS);
        assertEquals(PayResult.Status.SUCCESS, paid.getStatus());
        assertEquals("{\"productId\":\"vip\"}", paid.getInAppPurchaseData());
        assertEquals("sig", paid.getInAppDataSignature());
        // Only a successful purchase sets PayManager's purchased flag, and tearDown clears it
        // again.
        assertTrue(PayManager.getInstance().isPurchased());
    }

    @Test
    public void huaweiOwnFlowBuysWithoutTheChecks() {
        // An unsupported account area makes method 1 refuse in the next test, but it does not stop
        // method 3 from buying.
        IapClient.setEnvStatus(OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED);
        assertEquals(PayResult.Status.SUCCESS, huaweiPurchase(3, OrderStatusCode.ORDER_STATE_SUCCESS).getStatus());
    }

    @Test
    public void huaweiRefusalsShowTheirToastAndClose() {
        HuaweiPayService service = new HuaweiPayService();
        PayManager.getInstance().addPayService(IPayManager.PayType.HUAWEI_PAY, service);

        // A subscription that is owned and still valid makes method 1 refuse: it shows a toast,
        // opens no pay screen and closes the activity.
        IapClient.setOwnedPurchases(Collections.singletonList("{\"subIsvalid\":true}"));
        service.pay(app, 1, IapClient.PriceType.IN_APP_SUBSCRIPTION, "month", "order-2", results::add);
        HuaweiPayProcessActivity activity = startedScreen(HuaweiPayProcessActivity.class);
        assertEquals("您已订阅，无需重复购买", ShadowToast.getTextOfLatestToast());
        // This check also empties the queue of started intents, so the next startedScreen call
        // reads the second flow's screen.
        assertFalse(payScreenOpened());
        assertTrue(activity.isFinishing());

        // An unsupported account area refuses a consumable purchase too, with a toast of its own.
        IapClient.setEnvStatus(OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED);
        service.pay(app, 1, IapClient.PriceType.IN_APP_CONSUMABLE, "vip", "order-3", results::add);
        activity = startedScreen(HuaweiPayProcessActivity.class);
        assertEquals("当前帐号所在地区或设备不支持华为支付", ShadowToast.getTextOfLatestToast());
        assertFalse(payScreenOpened());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void huaweiManageSubscriptionsOpensHuaweisPageAndCloses() {
        HuaweiPayService service = new HuaweiPayService();
        PayManager.getInstance().addPayService(IPayManager.PayType.HUAWEI_PAY, service);
        service.pay(app, 2, IapClient.PriceType.IN_APP_SUBSCRIPTION, null, null, results::add);
        HuaweiPayProcessActivity activity = startedScreen(HuaweiPayProcessActivity.class);
        // Management opens Huawei's own page by the IAP_ACTIVITY action, and the process activity
        // then closes at once.
        assertEquals("com.huawei.hms.iap.IAP_ACTIVITY", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void huaweiSubscriptionNoLongerValidIsBoughtAgain() {
        // An owned subscription that is no longer valid does not block method 1, so the pay screen
        // opens.
        IapClient.setOwnedPurchases(Collections.singletonList("{\"subIsvalid\":false}"));
        HuaweiPayService service = new HuaweiPayService();
        PayManager.getInstance().addPayService(IPayManager.PayType.HUAWEI_PAY, service);
        service.pay(app, 1, IapClient.PriceType.IN_APP_SUBSCRIPTION, "month", "order-4", results::add);
        startedScreen(HuaweiPayProcessActivity.class);
        assertTrue(payScreenOpened());
    }
}
