/*
 * Carries a vertical shift for a new column pair under the event name "new_column". It serializes
 * by adding an "offset" field to the JSON built by the base event.
 */
package com.zenrimex.cyvabex.call.game.flappy;

import com.zenrimex.cyvabex.call.game.engine.GameEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class NewColumnEvent extends GameEvent {
    private final int offset;

    public NewColumnEvent(int offset) {
        super("new_column");
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject(super.toJson());
            object.put("offset", offset);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when parsing or extending the base JSON throws, so callers get null instead
        // of a string.
        return null;
    }
}
