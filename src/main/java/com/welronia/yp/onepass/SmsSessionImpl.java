/*
 * Requests a one-pass token for a phone number and hands the answer to a callback on the main
 * handler. requestToken checks for a SIM card and mobile data, then runs the API call on a new
 * thread. deliver posts each outcome back, and a generation counter shared with cancel drops
 * answers that a newer request or a cancel has overtaken.
 */
package com.welronia.yp.onepass;

import android.content.Context;
import android.os.Handler;

import com.geetest.onepassv2.util.NetUtils;
import com.welronia.yp.onepass.callback.QPResultCallback;

import org.json.JSONObject;

/**
 * A token needs a SIM card on mobile data; without one the request fails at once (-4). The answer
 * comes on the main handler.
 */
class SmsSessionImpl implements SmsSession {

    private final Context context;
    private final Handler mainHandler;
    private final String appId;
    private volatile String phone;
    /**
     * Counts the requests; an answer is delivered only if no newer request or cancel came since.
     */
    private volatile int generation;

    SmsSessionImpl(Context context, Handler mainHandler, String appId) {
        this.context = context.getApplicationContext();
        this.mainHandler = mainHandler;
        this.appId = appId;
    }

    @Override
    public void requestToken(final String phone, final QPResultCallback callback) {
        this.phone = phone;
        // Taking the number here ties the answer to this request: if requestToken runs again
        // (generation 2) before the first answer arrives, that answer still carries 1 and is
        // dropped.
        final int request = ++generation;
        if (!NetUtils.hasSimCard(context) || !NetUtils.isMobileDataEnabled(context)) {
            deliver(request, callback, false, ErrorCodes.of(-4));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.ApiResult result = ApiClient.requestToken(appId, phone);
                if (result.isSuccess()) {
                    deliver(request, callback, true, ((JSONObject) result.data).toString());
                } else {
                    deliver(request, callback, false, ErrorCodes.of(result.status, result.message));
                }
            }
        }).start();
    }

    private void deliver(final int request, final QPResultCallback callback, final boolean success, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the answer runs, not when it was posted, so a
                // cancel made after posting still drops it.
                if (request != generation) {
                    return;
                }
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onFail(text);
                }
            }
        });
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public void cancel() {
        // Moving the counter past every request already started makes each pending answer fail the
        // check in deliver.
        generation++;
    }
}
