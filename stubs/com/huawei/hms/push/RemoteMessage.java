/* Stand-in for the Huawei HMS push SDK: one received push message; its data is the message body. */
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getData() {
        return bundle.getString(HmsMessaging.EXTRA_DATA);
    }
}
