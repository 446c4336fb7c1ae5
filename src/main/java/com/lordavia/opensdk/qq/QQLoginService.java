/*
 * Login opens QQOpenSdkProcessActivity with method 1 and the app id; logout asks the Tencent SDK
 * instance for that app id to log out directly.
 */
package com.lordavia.opensdk.qq;

import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.Tencent;

import loginservice.QqLoginService;

/** QQ login: QQOpenSdkProcessActivity runs the QQ SDK's login and answers here. */
public class QQLoginService extends QqLoginService {

    private final String appId;

    public QQLoginService(String appId) {
        this.appId = appId;
    }

    @Override
    public void login(Context context) {
        // NEW_TASK is needed because LoginManager starts logins from the Application context.
        context.startActivity(new Intent(context, QQOpenSdkProcessActivity.class)
                .putExtra("EXTRA_METHOD", 1)
                .putExtra("EXTRA_APP_ID", appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void logout(Context context) {
        Tencent.createInstance(appId, context).logout(context);
    }
}
