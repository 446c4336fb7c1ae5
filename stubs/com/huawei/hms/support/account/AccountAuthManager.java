package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for HMS account sign-in (HMS is not served). The account screen's result data carries
 * "open_id" and "id_token" when an account signed in, else a "status_code"; nothing signs in by
 * itself.
 */
public class AccountAuthManager {

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String openId = data == null ? null : data.getStringExtra("open_id");
        if (openId != null) {
            return new Task<>(new AuthAccount(openId, data.getStringExtra("id_token")), null);
        }
        int code = data == null ? -1 : data.getIntExtra("status_code", -1);
        return new Task<>(null, new ApiException(new Status(code, "sign in failed", null)));
    }
}
