/*
 * Maps game names and sync values to the one supported game, builds that game's scene into a
 * layer, and turns JSON event strings into event objects.
 */
package com.zenrimex.cyvabex.call.game.avatar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrimex.cyvabex.call.game.engine.GameBridge;
import com.zenrimex.cyvabex.call.game.engine.GameEvent;
import com.zenrimex.cyvabex.call.game.engine.TouchDownEvent;
import com.zenrimex.cyvabex.call.game.flappy.CallGameScene;
import com.zenrimex.cyvabex.call.game.flappy.NewColumnEvent;
import com.cyvabex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFactory {

    public static boolean isFlappyGame(String gameName) {
        return "flappy_2015".equals(gameName);
    }

    /**
     * Knows only the flappy game name: it inflates the two-pane layout, wraps it in a
     * CallGameScene and inserts it at child index 1 of the layer, filling it. Any other name
     * returns null and adds nothing.
     */
    public static GameBridge createGame(Context context, String gameName, ViewGroup gameLayer) {
        if ("flappy_2015".equals(gameName)) {
            LinearLayout gameView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.game_two_panes, null);
            CallGameScene scene = new CallGameScene(context, gameView);
            gameLayer.addView(gameView, 1, new ViewGroup.LayoutParams(-1, -1));
            return scene;
        }
        return null;
    }

    /**
     * The inverse of the sync value GameLayerView sends when it starts the flappy game; an unknown
     * value gives null.
     */
    public static String syncToGameName(String syncValue) {
        if ("sync_game_flappy_2015".equals(syncValue)) {
            return "flappy_2015";
        }
        return null;
    }

    /**
     * Reads the "name" field. Load, start and tick become plain events, touch_down takes float x
     * and y, and new_column takes the integer "offset". An unknown name or malformed JSON gives
     * null, missing coordinates become NaN, and a missing offset becomes 0.
     */
    public static GameEvent parseEvent(String eventStr) {
        try {
            JSONObject json = new JSONObject(eventStr);
            String name = json.optString("name");
            if ("load".equals(name) || "start".equals(name) || "tick".equals(name)) {
                return new GameEvent(name);
            } else if ("touch_down".equals(name)) {
                float x = (float) json.optDouble("x");
                float y = (float) json.optDouble("y");
                return new TouchDownEvent(x, y);
            } else if ("new_column".equals(name)) {
                int position = json.optInt("offset");
                return new NewColumnEvent(position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
