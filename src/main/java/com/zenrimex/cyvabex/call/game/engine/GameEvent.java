/*
 * Named game event that can be written as JSON; subclasses add their own fields next to the name.
 */
package com.zenrimex.cyvabex.call.game.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvent {

    private String name;

    public String getName() {
        return name;
    }

    public GameEvent(String name) {
        this.name = name;
    }

    /**
     * Builds an object that holds only "name" and returns null if the put throws a JSONException,
     * so callers have to allow for null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            // Subclass override this and put it's own params.
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "GameEvent{" +
                "name='" + name + '\'' +
                '}';
    }
}
