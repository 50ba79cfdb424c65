package com.zenrimex.cloud;

/**
 * Doodle events: an action was generated to be sent.
 */
public interface JCDoodleCallback {

    void onDoodleActionGenerated(JCDoodleAction doodleAction);
}
