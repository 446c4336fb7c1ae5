package com.huawei.hms.iap.entity;

/** Stand-in for HMS IAP's request to open one of its screens (HMS is not served). */
public class StartIapActivityReq {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
