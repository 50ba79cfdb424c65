package com.welronia.yp.onepass;

import com.welronia.yp.onepass.callback.QPResultCallback;

/**
 * One initialized SDK session: asks for a one-pass token of a phone number.
 */
interface SmsSession {

    void requestToken(String phone, QPResultCallback callback);

    /**
     * The phone number of the last token request, or null before any.
     */
    String getPhone();

    /**
     * Drops the answer of a request still running.
     */
    void cancel();
}
