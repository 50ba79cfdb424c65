package com.zenrimex.cloud;

/**
 * Result of a push token update.
 */
public interface JCNewPushCallback {

    void onPushUpdateTokenResult(int operationId, boolean result, int reason);
}
