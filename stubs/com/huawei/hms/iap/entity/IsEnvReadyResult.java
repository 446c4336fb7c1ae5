package com.huawei.hms.iap.entity;

/** Stand-in for HMS IAP's "environment ready" answer (HMS is not served). */
public class IsEnvReadyResult {
}
