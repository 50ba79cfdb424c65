package com.zenrimex.cloud;

/**
 * Network type changes.
 */
public interface JCNetCallback {

    void onNetChange(int newType, int oldType);
}
