/* Stand-in for the Huawei HMS push SDK: switching push display off always succeeds.
   Test hook: messageIntent(context, data) makes the Intent that delivers a push message with
   that data to the app's HmsMessageService when the service is started with it. */
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class HmsMessaging {

    static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";
    static final String EXTRA_DATA = "message_data";

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOffPush() {
        return Tasks.fromResult(null);
    }

    /** Test hook: an Intent for the app's HmsMessageService carrying one message. */
    public static Intent messageIntent(Context context, String data) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, data);
    }
}
