/*
 * Wraps a single CallLog set at construction; no setter exists, so the reference is never
 * replaced.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.calllog.CallLog;

public class CallLogHolder {
    private CallLog callLog;

    public CallLogHolder(CallLog callLog) {
        this.callLog = callLog;
    }

    public CallLog getCallLog() {
        return callLog;
    }
}
