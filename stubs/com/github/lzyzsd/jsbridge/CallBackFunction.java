// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, JitPack only, not served here):
// com.github.lzyzsd.jsbridge.CallBackFunction, as the app calls it.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
