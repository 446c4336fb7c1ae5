/*
 * Runs each login service through LoginManager from start to finish. A LoginMode built from the
 * service is registered, and login is called with a callback that appends to results. The activity
 * the service started is then built from the recorded intent. When that activity asks an SDK
 * screen for a result, answer feeds back the result intent. onlyResult asserts that exactly one
 * callback arrived and removes it, so each step begins with an empty list. LoginManager is a
 * singleton initialised with the application before each test, and its loginModes are cleared
 * afterwards so registrations do not carry over.
 */
package loginservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lordavia.mi.soundmeter.wxapi.WXEntryActivity;
import com.lordavia.opensdk.ali.AliLoginService;
import com.lordavia.opensdk.ali.AliOpenSdkProcessActivity;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.huawei.login.HuaweiLoginProcessActivity;
import com.lordavia.opensdk.huawei.login.HuaweiLoginServiceImpl;
import com.lordavia.opensdk.qq.QQLoginService;
import com.lordavia.opensdk.qq.QQOpenSdkProcessActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// The WeChat SDK ships a class without the stack map frames a JVM verifier needs (a VerifyError
// when it is loaded as is); Robolectric's instrumentation rewrites it with its frames.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class OpenSdkLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so every test starts with an empty list.
     */
    private final List<LoginResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        LoginManager.getInstance().init(app);
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().loginModes.clear();
    }

    /** Registers the service through LoginMode, logs in, and runs the screen the service started. */
    private <T extends Activity> T login(LoginService service, LoginMode.Mode mode, Class<T> screen) {
        // The mode must be registered before login; the last test shows that login on an
        // unregistered mode fails.
        LoginManager.getInstance().addLoginMode(LoginMode.build(service).crate());
        LoginManager.getInstance().login(mode, results::add);
        // The service starts its screen from the application context, so the intent is recorded on
        // the application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Reusing the recorded intent hands the activity the extras the service put there.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The SDK screen the process activity opened answers with this result data. */
    private static void answer(Activity activity, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // Pops the pending request and delivers the result through onActivityResult with that
        // request's code.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    private LoginResult onlyResult() {
        assertEquals(1, results.size());
        // Removing the result lets later calls count only results that arrive afterwards.
        return results.remove(0);
    }

    @Test
    public void qqLoginGivesTheAccessToken() {
        QQOpenSdkProcessActivity activity = login(new QQLoginService("1101"), LoginMode.Mode.QQ, QQOpenSdkProcessActivity.class);
        answer(activity, new Intent().putExtra("response",
                "{\"access_token\":\"tok\",\"expires_in\":\"7776000\",\"openid\":\"oid\"}"));

        LoginResult result = onlyResult();
        assertEquals(LoginResult.Result.SUCCESS, result.getResult());
        assertEquals("tok", result.getLoginInfo().getQqAccessToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqLoginFailures() {
        QQOpenSdkProcessActivity activity = login(new QQLoginService("1101"), LoginMode.Mode.QQ, QQOpenSdkProcessActivity.class);
        // A response without access_token fails with code 105.
        answer(activity, new Intent().putExtra("response", "{\"expires_in\":\"7776000\",\"openid\":\"oid\"}"));
        assertEquals(105, onlyResult().getCode());

        activity = login(new QQLoginService("1101"), LoginMode.Mode.QQ, QQOpenSdkProcessActivity.class);
        // An access_token that is present but empty fails with a different code, 104.
        answer(activity, new Intent().putExtra("response", "{\"access_token\":\"\",\"expires_in\":\"1\",\"openid\":\"o\"}"));
        assertEquals(104, onlyResult().getCode());

        activity = login(new QQLoginService("1101"), LoginMode.Mode.QQ, QQOpenSdkProcessActivity.class);
        // A cancelled result with null data gives code 1.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(1, onlyResult().getCode());

        // A null app id fails with code 101 as soon as the screen starts, before any answer, and
        // the screen finishes.
        activity = login(new QQLoginService(null), LoginMode.Mode.QQ, QQOpenSdkProcessActivity.class);
        LoginResult result = onlyResult();
        assertEquals(LoginResult.Result.FAIL, result.getResult());
        assertEquals(101, result.getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wechatCallbackReachesTheLoginCallback() {
        LoginManager.getInstance().addLoginMode(LoginMode.build(new WechatLoginService(app, "wx0123")).crate());
        LoginManager.getInstance().login(LoginMode.Mode.WECHAT, results::add);
        // That failure is taken off the list, so the result checked later can only come from the
        // callback below.
        assertEquals(201, onlyResult().getCode()); // WeChat is not installed here

        // WeChat answers the auth request the way its SDK sends answers to the app's wxapi entry.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode";
        Bundle bundle = new Bundle();
        // Writes the response fields, including the code, into the bundle the message carries.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The same token string is set here and as the wx_token_key extra below.
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wx0123";
        args.bundle = bundle;
        // Setting targetPkgName to this app makes the started intent target WXEntryActivity.
        assertTrue(MMessageActV2.send(app, args));
        Intent callback = shadowOf(app).getNextStartedActivity();
        callback.putExtra("wx_token_key", "com.tencent.mm.openapi.token"); // WeChat's mark on its messages

        // setup runs onCreate, which handles the callback intent and reports the code through
        // LoginManager.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        LoginResult result = onlyResult();
        assertEquals(LoginResult.Result.SUCCESS, result.getResult());
        assertEquals("wxcode", result.getLoginInfo().getWxCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alipayLoginWithoutAlipayFails401WithToast() {
        // AliLoginService is registered under the ZHIFUBAO mode.
        AliOpenSdkProcessActivity activity = login(new AliLoginService("2021000"), LoginMode.Mode.ZHIFUBAO,
                AliOpenSdkProcessActivity.class);

        // Without the client app, failure code 401 and the expected toast come immediately, with
        // no answer needed.
        assertEquals(401, onlyResult().getCode());
        assertEquals("未安装支付宝客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void huaweiLoginGivesTheOpenIdOrFails302() {
        HuaweiLoginProcessActivity activity = login(new HuaweiLoginServiceImpl(app), LoginMode.Mode.HUAWEI,
                HuaweiLoginProcessActivity.class);
        // The open_id and id_token extras come back as getHuaweiOpenId and getHuaweiIdToken.
        answer(activity, new Intent().putExtra("open_id", "hw-open").putExtra("id_token", "hw-token"));
        LoginResult result = onlyResult();
        assertEquals(LoginResult.Result.SUCCESS, result.getResult());
        assertEquals("hw-open", result.getLoginInfo().getHuaweiOpenId());
        assertEquals("hw-token", result.getLoginInfo().getHuaweiIdToken());
        assertTrue(activity.isFinishing());

        activity = login(new HuaweiLoginServiceImpl(app), LoginMode.Mode.HUAWEI, HuaweiLoginProcessActivity.class);
        // A result carrying status_code 2001 fails with code 302.
        answer(activity, new Intent().putExtra("status_code", 2001));
        assertEquals(302, onlyResult().getCode());
    }

    @Test
    public void registryKeepsOneServicePerModeAndRefusesUnregistered() {
        AliLoginService ali = new AliLoginService("2021000");
        // setOrderENV overrides the default order environment, while the mode itself comes from
        // the service type.
        LoginMode mode = LoginMode.build(ali).setOrderENV(LoginMode.ORDER_SOURCE_INTL).crate();
        assertEquals(LoginMode.Mode.ZHIFUBAO, mode.getMode());
        assertEquals(LoginMode.ORDER_SOURCE_INTL, mode.getOrderENV());
        // Without setOrderENV, the order environment defaults to ORDER_SOURCE_CN.
        assertEquals(LoginMode.ORDER_SOURCE_CN, LoginMode.build(new QQLoginService("1")).crate().getOrderENV());

        LoginManager.getInstance().addLoginMode(mode);
        assertSame(ali, LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO));
        // QQ was never registered, so no service is found for it.
        assertNull(LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ));

        // A null callback on an unregistered mode must not throw.
        LoginManager.getInstance().login(LoginMode.Mode.QQ, null);
        LoginManager.getInstance().login(LoginMode.Mode.QQ, results::add);
        // With a callback, the unregistered mode yields one FAIL result and starts no activity.
        assertEquals(LoginResult.Result.FAIL, onlyResult().getResult());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
