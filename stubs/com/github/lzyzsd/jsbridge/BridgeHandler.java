// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, JitPack only, not served here):
// com.github.lzyzsd.jsbridge.BridgeHandler, as the app calls it.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
