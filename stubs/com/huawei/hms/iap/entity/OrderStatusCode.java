package com.huawei.hms.iap.entity;

/** Stand-in for HMS IAP's result codes (HMS is not served); the values are this stand-in's own. */
public final class OrderStatusCode {
    /**
     * Only ORDER_STATE_SUCCESS, 0, matches HMS's value.
     */
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_FAILED = 1;
    public static final int ORDER_STATE_CANCEL = 2;
    public static final int ORDER_PRODUCT_OWNED = 3;
    public static final int ORDER_HWID_NOT_LOGIN = 4;
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 5;
}
