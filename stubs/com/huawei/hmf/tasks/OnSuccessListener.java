// Stand-in for com.huawei.hmf.tasks.OnSuccessListener (Huawei HMF tasks), which no registry serves.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
