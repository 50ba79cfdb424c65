/* Stand-in for the Geetest one-login SDK. One-login needs a SIM card on mobile data, which this
   device has not, so no token is ever fetched in advance. */
package com.geetest.onelogin;

public class OneLoginHelper {

    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public boolean isPreGetTokenSuccess() {
        return false;
    }
}
