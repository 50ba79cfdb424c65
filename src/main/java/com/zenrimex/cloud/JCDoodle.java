/*
 * Keeps one doodle instance: create builds it on the first call and returns the same one
 * afterwards, ignoring any later callback, until destroy clears it. Generated actions go straight
 * to the callback, and Gson converts actions to and from JSON text.
 */
package com.zenrimex.cloud;

import com.google.gson.Gson;

/**
 * Doodle actions: generating one hands it to the callback to be sent; actions travel as JSON text.
 */
public class JCDoodle {

    private static JCDoodle sDoodle;

    private final JCDoodleCallback mCallback;
    private final Gson mGson = new Gson();

    private JCDoodle(JCDoodleCallback callback) {
        mCallback = callback;
    }

    public static JCDoodle create(JCDoodleCallback callback) {
        if (sDoodle == null) {
            sDoodle = new JCDoodle(callback);
        }
        return sDoodle;
    }

    public static void destroy() {
        // The next create then builds a new instance with its own callback.
        sDoodle = null;
    }

    public void generateDoodleAction(JCDoodleAction doodleAction) {
        mCallback.onDoodleActionGenerated(doodleAction);
    }

    public String stringFromDoodleAction(JCDoodleAction doodleAction) {
        return mGson.toJson(doodleAction);
    }

    public JCDoodleAction doodleActionFromString(String text) {
        return mGson.fromJson(text, JCDoodleAction.class);
    }
}
