/*
 * Runs the QQ login flow in a short-lived activity and hands each outcome to the QQLoginService
 * registered with LoginManager. onCreate reads the method and app id from the launching intent and
 * checks that the registered QQ service is a QQLoginService. It then creates the Tencent instance
 * and starts the login. The Tencent SDK reports back through onActivityResult, which routes the
 * data to loginListener. The listener's callbacks build a LoginResult, pass it to the service and
 * finish the activity. initTencent must run before loginQq, because loginQq does nothing while
 * tencent is null.
 */
package com.lordavia.opensdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import loginservice.LoginManager;
import loginservice.LoginService;

import org.json.JSONObject;

/**
 * Description:QQ登录处理Activity，将Tencent SDK的登录结果转交给QQLoginService
 */
public class QQOpenSdkProcessActivity extends BaseProcessActivity {
    /**
     * Created once in initTencent from appId and null until then.
     */
    private Tencent tencent;
    private String appId;
    /**
     * Assigned in onCreate only when method is 1; every result path reports through it, so it must
     * be set before any listener callback runs.
     */
    private QQLoginService loginService;

    private void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(appId, this);
        }
    }

    /**
     * Logs out first so that a new login prompt starts whenever the session is no longer valid
     * afterwards; if a session were still valid, no login would start and no result would be
     * reported.
     */
    private void loginQq(Activity activity) {
        if (tencent != null) {
            tencent.logout(this);
            if (!tencent.isSessionValid()) {
                tencent.login(activity, "all", loginListener);
            }
        }
    }

    /**
     * Shared exit for the failure paths: it logs, reports a FAIL result with the given code and
     * closes the activity, so callers return right after it.
     */
    private void notifyLoginFailed(int errorCode, String errorMsg) {
        Log.w("QQOpenSdkActivity", " onFail code:" + errorCode + ",errorMsg:" + errorMsg);
        LoginResult loginResult = new LoginResult(LoginResult.Result.FAIL, errorCode, errorMsg);
        loginService.notifyResult(loginResult);
        finish();
    }

    private final IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            JSONObject jsonObject = (JSONObject) o;
            // A null or empty JSON result is reported as code 102. Codes used by this activity:
            // 101 missing app id, 102 empty result, 103 SDK error, 104 blank token or expiry, 105
            // parse exception, 1 cancel.
            if (o == null || jsonObject.length() == 0) {
                Log.w("QQOpenSdkActivity", "QQ登录失败 返回结果异常：" + o);
                notifyLoginFailed(102, "QQ登录失败 返回结果异常：" + o);
                return;
            }
            Log.d("QQOpenSdkActivity", " login onComplete:");
            try {
                // getString throws when a key is absent, which lands in the catch as code 105; the
                // openid lookup only checks that the key is present.
                String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                jsonObject.getString("openid");

                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expires)) {
                    notifyLoginFailed(104, "QQ登录异常token ， expires， openId有空值");
                    return;
                }
                // Only the access token goes into the login info; the expiry is used just for the
                // blank check above.
                LoginResult loginResult = new LoginResult(LoginResult.Result.SUCCESS, "登录成功");
                loginResult.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.QQ)
                        .setQqAccessToken(accessToken));
                loginService.notifyResult(loginResult);
                finish();
            } catch (Exception e) {
                Log.w("QQOpenSdkActivity", "QQ登录异常.", e);
                notifyLoginFailed(105, "QQ登录-getLoginUserInfo异常：" + e.getMessage());
            }
        }

        @Override
        public void onError(UiError uiError) {
            notifyLoginFailed(103, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            notifyLoginFailed(1, "登录取消");
        }

        @Override
        public void onWarning(int i) {
            // Warnings are only logged; the activity stays open and no result is sent.
            Log.w("QQOpenSdkActivity", " login onWarning:" + i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int method = intent.getIntExtra("EXTRA_METHOD", 0);
        appId = intent.getStringExtra("EXTRA_APP_ID");

        // Method 1 is login; 2 and any other value throw, so launchers must pass 1.
        if (method == 1) {
            LoginService loginService = LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ);
            if (loginService instanceof QQLoginService) {
                this.loginService = (QQLoginService) loginService;
            } else {
                throw new RuntimeException(QQOpenSdkProcessActivity.class.getSimpleName() + " 仅能在QQLoingService中启动");
            }
            // Without an app id no Tencent instance is created; the service gets code 101 and the
            // activity closes.
            if (TextUtils.isEmpty(appId)) {
                LoginResult loginResult = new LoginResult(LoginResult.Result.FAIL, 101, "未配置app id");
                this.loginService.notifyResult(loginResult);
                finish();
                return;
            }
            initTencent();
            loginQq(this);
        } else if (method == 2) {
            throw new RuntimeException(QQOpenSdkProcessActivity.class.getSimpleName() + " 未实现分享");
        } else {
            throw new RuntimeException(QQOpenSdkProcessActivity.class.getSimpleName() + " 不支持该处理方式");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tencent SDK 的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // Only these two request codes are forwarded, so any other result delivered to this
            // activity never reaches loginListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }
}
