package com.huawei.hmf.tasks;

/** Stand-in for Huawei's task success listener (HMS is not served). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
