// Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks): cancel callback.
package com.huawei.hmf.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
