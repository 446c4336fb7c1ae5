package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.request.AccountAuthParams;

/**
 * Stand-in for the HMS account service (HMS is not served): its sign-in intent opens the HMS
 * account screen, which answers its caller's onActivityResult (see AccountAuthManager).
 */
public class AccountAuthService {

    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN")
                .setPackage("com.huawei.hwid")
                .putExtra("request_id_token", params.isIdTokenRequested());
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
