package com.huawei.hms.support.account.result;

import com.huawei.hms.support.feature.result.AbstractAuthAccount;

/** Stand-in for an HMS account sign-in result (HMS is not served). */
public class AuthAccount extends AbstractAuthAccount {

    public AuthAccount(String openId, String idToken) {
        super(openId, idToken);
    }
}
