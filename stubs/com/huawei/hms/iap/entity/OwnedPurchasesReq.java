package com.huawei.hms.iap.entity;

/** Stand-in for HMS IAP's owned-purchases query (HMS is not served). */
public class OwnedPurchasesReq {

    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
