/*
 * Passes the configured Alipay app id to a separate process screen that carries out the login.
 */
package com.lordavia.opensdk.ali;

import android.content.Context;
import android.content.Intent;

import loginservice.ZhifubaoLoginService;

/** Alipay login: AliOpenSdkProcessActivity asks Alipay for an auth_code and answers here. */
public class AliLoginService extends ZhifubaoLoginService {

    private final String appId;

    public AliLoginService(String appId) {
        this.appId = appId;
    }

    @Override
    public void login(Context context) {
        // NEW_TASK is needed because LoginManager starts logins with the Application, not an
        // activity, as context.
        context.startActivity(new Intent(context, AliOpenSdkProcessActivity.class)
                .putExtra("EXTRA_APPID", appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
