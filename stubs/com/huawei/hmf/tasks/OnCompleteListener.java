/* Stand-in for the Huawei HMF task API: called when a task has finished. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
