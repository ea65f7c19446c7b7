// Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks): success callback.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
