/* Stand-in for the Umeng online-config SDK: told when new parameters arrive. */
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
