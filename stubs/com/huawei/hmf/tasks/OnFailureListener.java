/* Stand-in for the Huawei HMF task API: called with the failure of a task. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
