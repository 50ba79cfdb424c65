/* Stand-in for the Yunpian one-login SDK: the outcome of the one-login page, as JSON text. */
package com.welronia.yp.onelogin.callback;

public abstract class AbsQPResultCallback implements QPResultCallback {
}
