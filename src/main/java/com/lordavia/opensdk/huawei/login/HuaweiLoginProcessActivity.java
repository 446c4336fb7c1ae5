/*
 * Runs Huawei account sign-in in a short-lived activity and reports the outcome to the Huawei
 * login service registered with LoginManager. onCreate fetches that service and starts the sign-in
 * intent under request code 1. onActivityResult parses the returned intent, and handleSignInResult
 * turns it into a LoginResult. Success carries the Huawei open id and id token, failures go
 * through onLoginFailed with code 301 or 302, and every path finishes the activity.
 */
package com.lordavia.opensdk.huawei.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.feature.result.AbstractAuthAccount;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import loginservice.LoginManager;

import com.huawei.hmf.tasks.Task;

public class HuaweiLoginProcessActivity extends BaseProcessActivity {

    private HuaweiLoginServiceImpl huaweiLoginService;

    /**
     * 授权登录
     */
    private void startSignIn() {
        // Null when LoginManager holds no HUAWEI service, so the 301 failure is reported with no
        // service to notify.
        if( huaweiLoginService == null) {
            onLoginFailed(301, "未配置HuaweiLoginService ");
            return;
        }
        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(huaweiLoginService.getAuthService().getSignInIntent(), 1);
    }

    void onLoginFailed(int code, String msg) {
        Log.w("HuaweiLogin", " onFail code:" + code + ",errorMsg:" + msg);
        LoginResult result = new LoginResult(LoginResult.Result.FAIL, code, msg);
        // Guarded because the 301 path reaches here with no service.
        if (huaweiLoginService != null) {
            huaweiLoginService.notifyResult(result);
        }
        finish();
    }

    void handleSignInResult(Task<AuthAccount> task) {
        if (task.isSuccessful()) {
            AbstractAuthAccount result = task.getResult();
            LoginResult loginResult = new LoginResult(LoginResult.Result.SUCCESS, 0, "登录成功");
            loginResult.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.HUAWEI).setHuaweiOpenId(result.getOpenId()).setHuaweiIdToken(result.getIdToken()));
            huaweiLoginService.notifyResult(loginResult);
        } else {
            ApiException exception = (ApiException) task.getException();
            Log.e("HuaweiLogin", "sign in failed:" + exception.getStatusCode());
            onLoginFailed(302,"登录失败  code："+exception.getStatusCode()+",msg:"+exception.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            handleSignInResult(authAccountTask);
            // Needed for the success path, where handleSignInResult notifies the service but does
            // not finish the activity itself.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the registered HUAWEI service is a HuaweiLoginServiceImpl.
        huaweiLoginService = (HuaweiLoginServiceImpl) LoginManager.getInstance().getLoginService(LoginMode.Mode.HUAWEI);
        startSignIn();
    }
}
