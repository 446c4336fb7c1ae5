package com.huawei.hms.iap.entity;

import java.util.List;

/** Stand-in for HMS IAP's owned purchases (HMS is not served): one JSON string per purchase. */
public class OwnedPurchasesResult {

    private final List<String> inAppPurchaseDataList;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }
}
