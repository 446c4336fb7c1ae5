/*
 * getAuthService builds the HMS account service on first use and reuses it afterwards, and logout
 * signs out through that same instance.
 */
package com.lordavia.opensdk.huawei.login;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.service.AccountAuthService;

import loginservice.HuaweiLoginService;

/** Huawei login: HuaweiLoginProcessActivity runs the HMS account sign-in and answers here. */
public class HuaweiLoginServiceImpl extends HuaweiLoginService {

    private final Context context;
    private AccountAuthService authService;

    public HuaweiLoginServiceImpl(Context context) {
        // Keeping the application context rather than the caller's lets the cached service outlive
        // any screen.
        this.context = context.getApplicationContext();
    }

    /** The HMS account service, asking for the ID token that a sign-in result carries. */
    public AccountAuthService getAuthService() {
        // Built on the first call, which may be logout, and reused after that.
        if (authService == null) {
            AccountAuthParams params = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                    .setIdToken().createParams();
            authService = AccountAuthManager.getService(context, params);
        }
        return authService;
    }

    @Override
    public void login(Context context) {
        // NEW_TASK is needed because LoginManager passes the Application as context.
        context.startActivity(new Intent(context, HuaweiLoginProcessActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void logout(Context context) {
        // Logging out before any login still builds the service first, then signs out.
        getAuthService().signOut();
    }
}
