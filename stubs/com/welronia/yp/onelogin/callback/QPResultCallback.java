/* Stand-in for the Yunpian one-login SDK: the outcome of a call, as JSON text. */
package com.welronia.yp.onelogin.callback;

public interface QPResultCallback {

    void onSuccess(String result);

    void onFail(String result);
}
