package com.huawei.hms.support.account.request;

/** Stand-in for HMS's sign-in parameter builder (HMS is not served). */
public class AccountAuthParamsHelper {

    private boolean idToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        idToken = params.idToken;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idToken);
    }
}
