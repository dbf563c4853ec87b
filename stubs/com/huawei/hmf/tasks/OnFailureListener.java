// Stand-in for com.huawei.hmf.tasks.OnFailureListener (Huawei HMF tasks), which no registry serves.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
