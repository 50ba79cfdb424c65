/*
 * Receives each token update's cookie, success flag and mapped result code.
 */
package com.zenrimex.conference;

public interface PushTokenListener {
    void onPushUpdateTokenResult(int resultNumber,boolean result,int type);
}
