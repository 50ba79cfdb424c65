/* Stand-in for the Yunpian one-login SDK: the task that sends an SMS code to a phone number. The
   stand-in sends nothing but answers as the service does, with the cid of the code. */
package com.welronia.yp.onelogin;

import com.welronia.yp.onelogin.callback.QPResultCallback;

class QPOneLogin$4 implements Runnable {

    private final QPOneLogin owner;
    private final String phone;
    private final QPResultCallback callback;

    QPOneLogin$4(QPOneLogin owner, String phone, QPResultCallback callback) {
        this.owner = owner;
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.answer(callback, true, "{\"status\":200,\"cid\":\"sms-" + phone + "\"}");
    }
}
