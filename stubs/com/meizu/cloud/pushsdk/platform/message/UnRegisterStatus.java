/* Stand-in for the Meizu push SDK: the outcome of unregistering. */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {

    @Override
    public String toString() {
        return "UnRegisterStatus{code=200, isUnRegisterSuccess=true}";
    }
}
