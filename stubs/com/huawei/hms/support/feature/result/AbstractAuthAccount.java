package com.huawei.hms.support.feature.result;

/** Stand-in for an HMS signed-in account (HMS is not served): its OpenID and ID token. */
public abstract class AbstractAuthAccount {

    private final String openId;
    private final String idToken;

    protected AbstractAuthAccount(String openId, String idToken) {
        this.openId = openId;
        this.idToken = idToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getIdToken() {
        return idToken;
    }
}
