/* Stand-in for the Yunpian one-login SDK: the task that checks an SMS code. Only a test's
   signed-in account (QPOneLogin.setTestSignedIn) passes; any other code is wrong. */
package com.welronia.yp.onelogin;

import com.welronia.yp.onelogin.callback.QPResultCallback;

class QPOneLogin$5 implements Runnable {

    private final QPOneLogin owner;
    private final String cid;
    private final String code;
    private final QPResultCallback callback;

    QPOneLogin$5(QPOneLogin owner, String cid, String code, QPResultCallback callback) {
        this.owner = owner;
        this.cid = cid;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void run() {
        String account = QPOneLogin.signedInAccount();
        if (account != null && cid != null) {
            owner.answer(callback, true, account);
        } else {
            owner.answer(callback, false, "{\"status\":1002,\"msg\":\"wrong verification code\"}");
        }
    }
}
