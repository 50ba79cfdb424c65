/* Stand-in for the Huawei HMS push SDK (aaid): hands out a push token for the app id, made from
   the package name and app id, until it is deleted; without HMS Core the call fails. */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context, 0) != 0) {
            throw new ApiException(new Status(907135000, "HMS Core is not installed"));
        }
        return "hms-" + context.getPackageName() + "-" + appId;
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context, 0) != 0) {
            throw new ApiException(new Status(907135000, "HMS Core is not installed"));
        }
    }
}
