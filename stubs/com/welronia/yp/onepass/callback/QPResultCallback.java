/* Stand-in for the Yunpian one-pass SDK: the outcome of a call, as text. */
package com.welronia.yp.onepass.callback;

public interface QPResultCallback {

    void onSuccess(String result);

    void onFail(String result);
}
