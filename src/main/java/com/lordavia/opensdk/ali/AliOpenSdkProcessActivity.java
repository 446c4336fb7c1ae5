/*
 * Runs an Alipay OAuth authorization in a short-lived activity and reports the outcome to the
 * ZHIFUBAO login service. onCreate reads the service and the app id extra. The first onResume
 * starts OpenAuthTask, and any later onResume, such as after returning from Alipay, posts a 200 ms
 * timeout message. The SDK callback sets resultReceived, so the timeout reports a failure only if
 * no result arrived. Every path notifies the service, either with a success carrying the auth code
 * or with a failure code from 400 to 405, and then finishes.
 */
package com.lordavia.opensdk.ali;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import com.alipay.sdk.app.OpenAuthTask;
import aliutils.AliUtils;
import loginservice.LoginManager;

public class AliOpenSdkProcessActivity extends BaseProcessActivity {

    private static final String TAG = "AliLoginActivity";

    /**
     * Can be null if no ZHIFUBAO service is registered; startAuth then reports failure 402.
     */
    private AliLoginService loginService;
    private String appId;
    private boolean resultReceived = false;  // 是否已收到授权结果
    private boolean authStarted = false;     // 标识是否已启动授权
    private LoginTimeoutHandler handler;

    // 使用静态内部类，减少内存泄漏风险
    private static class LoginTimeoutHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while a delayed message is still queued.
         */
        private final WeakReference<AliOpenSdkProcessActivity> activityRef;

        private LoginTimeoutHandler(AliOpenSdkProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AliOpenSdkProcessActivity activity = activityRef.get();
            // A message arriving after the activity is gone or destroyed is dropped.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1: // 超时处理
                    // If the callback already delivered a result, the timeout does nothing,
                    // because that path has already finished the activity.
                    if (!activity.resultReceived) {
                        activity.reportFailure(400, "\u672a\u83b7\u53d6\u5230\u767b\u5f55\u7ed3\u679c");
                    }
                    break;
            }
        }
    }

    private OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String memo, Bundle result) {
            // Set before any reporting, so a pending timeout message finds it true and stays
            // silent.
            resultReceived = true; // 标记结果收到
            Log.d(TAG, String.format("\u7ed3\u679c\u7801: %s\n\u7ed3\u679c\u4fe1\u606f: %s\n\u7ed3\u679c\u6570\u636e: %s",
                    resultCode, memo, bundleToString(result)));
            // 9000：授权成功
            if (resultCode == 9000) {
                // A null bundle is treated like a missing code, so both cases end in failure 405.
                String authCode = result == null ? null : (String) result.get("auth_code");
                if (TextUtils.isEmpty(authCode)){
                    reportFailure(405,"auth_code \u4e3a\u7a7a memo:" +memo);
                }else{
                    LoginResult authResult = new LoginResult(LoginResult.Result.SUCCESS,0,"\u767b\u5f55\u6210\u529f");
                    authResult.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.ZHIFUBAO).setZfbAuthCode(authCode));
                    loginService.notifyResult(authResult);
                    finish();
                }
            } else {
                reportFailure(404, "\u767b\u5f55\u8fd4\u56de\u9519\u8bef--resultCode:" + resultCode + ",memo:" + memo);
            }
        }
    };

    // 启动授权
    public void startAuth() {
        // Precondition for starting: both the app id and the service are required; reportFailure
        // tolerates the null service.
        if (TextUtils.isEmpty(appId) || loginService == null) {
            reportFailure(402, "\u672a\u914d\u7f6eAliLoinService \u6216\u8005 appid  schem \u4e3a\u7a7a");
            return;
        }

        if (!AliUtils.isAlipayInstalled(this)) {
            // Unlike reportFailure, this path calls notifyFailure directly and also shows a toast
            // before finishing.
            loginService.notifyFailure(401, "\u672a\u5b89\u88c5\u652f\u4ed8\u5b9d\u5ba2\u6237\u7aef");
            Toast.makeText(AliOpenSdkProcessActivity.this, com.lordavia.opensdk.core.R.string.alipay_no, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try {
            // 授权信息
            Map<String, String> authInfoMap = new HashMap<>();
            // The app id is concatenated into the URL as-is, without encoding.
            authInfoMap.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appId +
                    "&scope=auth_user&state=init");
            OpenAuthTask authTask = new OpenAuthTask(this);
            authTask.execute(
                    getString(R.string.alipay_scheme),
                    OpenAuthTask.BizType.AccountAuth,
                    authInfoMap,
                    authCallback,
                    false);
            // Set only if execute returned without throwing; the next onResume then switches from
            // starting auth to the timeout check.
            authStarted = true; // 标记已启动授权
        } catch (Exception e) {
            reportFailure(403, "OpenAuthTask \u6267\u884c\u51fa\u9519");
        }
    }

    /**
     * Package-private so the handler can call it. It logs, notifies the service when present, and
     * always finishes the activity.
     */
    void reportFailure(int code, String errorMsg) {
        Log.w(TAG, " onFail code:" + code + ",errorMsg:" + errorMsg);
        LoginResult authResult = new LoginResult(LoginResult.Result.FAIL, code, errorMsg);
        if (loginService != null) {
            loginService.notifyResult(authResult);
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the registered ZHIFUBAO service is an AliLoginService.
        loginService = (AliLoginService) LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO);
        appId = getIntent().getStringExtra("EXTRA_APPID");
        handler = new LoginTimeoutHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the user comes back from Alipay without a callback, onResume posts message 1,
        // and 200 ms later failure 400 is reported.
        if (authStarted){
            // 启动超时检测
            handler.sendEmptyMessageDelayed(1, 200);
        }else{
            // 启动授权流程
            startAuth();
        }
    }

    private static String bundleToString(Bundle bundle) {
        // Used only for logging; a null bundle prints as the text "null".
        if (bundle == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }


}
