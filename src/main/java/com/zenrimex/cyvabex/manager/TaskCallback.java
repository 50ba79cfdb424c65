/*
 * Lets callers observe when an asynchronous task begins and when it ends.
 */
package com.zenrimex.cyvabex.manager;

public interface TaskCallback {

    void begin();

    void end();
}
