/*
 * Touch-down event whose position is in game units rather than pixels; its JSON adds x and y to
 * the base name.
 */
package com.zenrimex.cyvabex.call.game.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchDownEvent extends GameEvent {

    private float x;
    private float y;

    public TouchDownEvent(float x, float y) {
        super("touch_down");
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toJson() {
        try {
            // Parses the base JSON and adds the coordinates to it; any JSONException returns null.
            JSONObject json = new JSONObject(super.toJson());
            json.put("x", x);
            json.put("y", y);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
