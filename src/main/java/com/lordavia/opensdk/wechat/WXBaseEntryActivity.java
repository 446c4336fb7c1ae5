/*
 * Receives WeChat callback intents, passes each one to the registered WechatLoginService and
 * closes at once; if the registered WeChat service is of another type, the intent is not handled.
 */
package com.lordavia.opensdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lordavia.opensdk.core.login.entiy.LoginMode;

import loginservice.LoginManager;
import loginservice.LoginService;
import loginservice.WechatLoginService;

/**
 * wx 回调账号入口  仅用于回调
 */

public class WXBaseEntryActivity extends Activity {

    private void dispatchIntent() {
        LoginService loginService = LoginManager.getInstance().getLoginService(LoginMode.Mode.WECHAT);
        if (loginService instanceof WechatLoginService) {
            ((WechatLoginService) loginService).handleIntent(getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lordavia.opensdk.core.R.layout.sdk_process);
        dispatchIntent();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because dispatchIntent reads getIntent(), which would otherwise
        // still return the first intent.
        setIntent(intent);
        dispatchIntent();
        finish();
    }
}
