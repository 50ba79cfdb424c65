/*
 * Each public change becomes an action name and a JSON string value, appended to the recorder.
 * Item changes also update the items list and are passed on to the listener. undo and restore
 * rebuild the items by replaying kept actions through restoreActions, which first empties the
 * items, then re-adds and re-transforms them in order. nextItemId is raised past every id added or
 * restored, so new items never reuse one of those ids.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Matrix;

import com.zenrimex.cyvabex.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a chat doodle as a list of actions (see DoodleRecorder2) and keeps its placed items.
 * Changes to the items are told to the Listener, which mirrors them on a DoodleLayout; restored
 * actions bring their items back the same way.
 */
public class DoodleManager {

    /**
     * Each call comes after the items list has already changed, so the listener sees the new
     * state.
     */
    public interface Listener {
        void onItemAdded(DoodleItem doodleItem);

        void onItemRemoved(DoodleItem doodleItem);

        void onItemsCleared();

        void onItemUpdated(DoodleItem doodleItem);

        void onItemSelected(DoodleItem doodleItem);

        void onEnabledChanged(boolean enabled);
    }

    /**
     * Every recorded entry carries one of these names. undo and restoreActions match on the same
     * strings, so renaming one breaks replay of actions recorded earlier.
     */
    static final String ACTION_INIT = "init";
    static final String ACTION_DRAW_START = "drawStart";
    static final String ACTION_DRAW_MOVE = "drawMove";
    static final String ACTION_DRAW_END = "drawEnd";
    static final String ACTION_DRAW_TRANSFORM = "drawTransform";
    static final String ACTION_ITEM_ADD = "itemAdd";
    static final String ACTION_ITEM_TRANSFORM = "itemTransform";
    static final String ACTION_CLEAR = "clear";

    private final DoodleRecorder2 recorder = new DoodleRecorder2();
    /**
     * Items are derived state: the recorder's actions are the source, and replay can rebuild this
     * list from them.
     */
    private final List<DoodleItem> items = new ArrayList<>();
    private Listener listener;
    private int nextItemId = 1;

    /**
     * size is the side of the doodle in pixels, or -1 when it fills the screen.
     */
    public DoodleManager(Context context, int size) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void init(int color, int width, float canvasLength, int canvasWidth) {
        record(ACTION_INIT, json("color", color, "width", width, "canvasLength", canvasLength,
                "canvasWidth", canvasWidth));
    }

    public void startDraw() {
        record(ACTION_DRAW_START, "");
    }

    /**
     * The point is stored in doodle pixels: matrix, when given, maps it there from the screen.
     */
    public void drawTo(float posX, float posY, Matrix matrix) {
        // mapPoints writes the result back into the same array. For example, a matrix that scales
        // by 2 turns (10, 5) into (20, 10) before it is recorded.
        float[] point = {posX, posY};
        if (matrix != null) {
            matrix.mapPoints(point);
        }
        record(ACTION_DRAW_MOVE, json("x", point[0], "y", point[1]));
    }

    public void transform(float lineSpeed, float lineLength, Matrix matrix) {
        float[] values = new float[9];
        if (matrix != null) {
            matrix.getValues(values);
        }
        // Only the x scale of the matrix is kept. With no matrix the scale is written as 1, and
        // the zero-filled values are not read.
        record(ACTION_DRAW_TRANSFORM, json("speed", lineSpeed, "length", lineLength,
                "scale", matrix == null ? 1 : values[Matrix.MSCALE_X]));
    }

    public void endDraw() {
        record(ACTION_DRAW_END, "");
    }

    public void addItem(DoodleItem item) {
        // For example, adding id 7 while nextItemId is 3 makes the next sticker or image id 8;
        // adding id 2 leaves it at 3.
        nextItemId = Math.max(nextItemId, item.getId() + 1);
        items.add(item);
        record(ACTION_ITEM_ADD, json("id", item.getId(), "type", item.getType(), "name", item.getName(),
                "packageId", item.getPackageId()));
        if (listener != null) {
            listener.onItemAdded(item);
        }
    }

    public void addSticker(String doodleItemId, String packageId, boolean isVip) {
        // The new item takes nextItemId, and addItem then moves nextItemId one past it.
        addItem(new DoodleItem(nextItemId, DoodleItem.TYPE_STICKER, doodleItemId, packageId));
    }

    public void addImage(String url, String packageId) {
        addItem(new DoodleItem(nextItemId, DoodleItem.TYPE_IMAGE, url, packageId));
    }

    public void transformItem(int size, int alpha, float rotation, int doodleItemId) {
        DoodleItem item = findItem(doodleItemId);
        // An unknown id is ignored without recording, so no transform is stored for a missing
        // item.
        if (item == null) {
            return;
        }
        item.transform(size, alpha, rotation);
        record(ACTION_ITEM_TRANSFORM, json("id", doodleItemId, "size", size, "alpha", alpha,
                "rotation", rotation));
        if (listener != null) {
            listener.onItemUpdated(item);
        }
    }

    /**
     * Takes back the last stroke or the last placed item, with the item changes and clears recorded
     * after it: the items are brought back to the actions kept.
     */
    public void undo() {
        JSONArray actions = recorder.getActions();
        int end = actions.length() - 1;
        int start = end;
        // This walks back to the nearest itemAdd or drawStart. For [init, drawStart, drawMove,
        // drawEnd, itemAdd, itemTransform], start stops at 4.
        while (start >= 0) {
            String action = actions.optJSONObject(start).optString("action");
            if (ACTION_ITEM_ADD.equals(action) || ACTION_DRAW_START.equals(action)) {
                break;
            }
            start--;
        }
        // If there is no stroke or item to take back (for example, only init), nothing changes.
        if (start < 0) {
            return;
        }
        JSONObject first = actions.optJSONObject(start);
        JSONArray kept = new JSONArray();
        // Only the actions before start are kept, which is [init, drawStart, drawMove, drawEnd] in
        // the example. A clear recorded after start is dropped with them.
        for (int i = 0; i < start; i++) {
            kept.put(actions.opt(i));
        }
        // Replaying the kept actions brings the items back to how they stood before the undone
        // action, which also undoes later transforms and clears.
        restoreActions(kept);
        if (ACTION_ITEM_ADD.equals(first.optString("action"))) {
            DoodleItem item = findItem(parse(first.optString("value")).optInt("id"));
            if (item != null) {
                items.remove(item);
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
            }
        }
    }

    public void clear() {
        // The clear stays in the actions, so replay empties the items at this point; undo removes
        // it together with the stroke or item before it.
        record(ACTION_CLEAR, "");
        clearItems();
    }

    public void reset() {
        // Unlike clear, no action is recorded here; the recorder and the items are both reset.
        recorder.reset();
        clearItems();
    }

    public void restore(JSONArray jsonArray) {
        restoreActions(jsonArray);
    }

    /**
     * Takes the actions as the doodle's own and brings back the items they place.
     */
    public void restoreActions(JSONArray jsonArray) {
        // The list is emptied first so that replay starts from no items; the listener gets
        // onItemsCleared before the re-adds.
        clearItems();
        recorder.setActions(jsonArray);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject action = jsonArray.optJSONObject(i);
            if (action == null) {
                continue;
            }
            // A value that is not a JSON object parses as an empty one, so the ids and sizes read
            // from it come back as 0.
            JSONObject value = parse(action.optString("value"));
            if (ACTION_ITEM_ADD.equals(action.optString("action"))) {
                DoodleItem item = new DoodleItem(value.optInt("id"), value.optInt("type"),
                        value.optString("name"), value.optString("packageId"));
                // nextItemId is raised as in addItem, so items placed after a restore get ids
                // above every restored one.
                nextItemId = Math.max(nextItemId, item.getId() + 1);
                items.add(item);
                if (listener != null) {
                    listener.onItemAdded(item);
                }
            } else if (ACTION_ITEM_TRANSFORM.equals(action.optString("action"))) {
                DoodleItem item = findItem(value.optInt("id"));
                if (item != null) {
                    // Rotation is read back as a double and narrowed to float, the type transform
                    // takes.
                    item.transform(value.optInt("size"), value.optInt("alpha"), (float) value.optDouble("rotation"));
                    if (listener != null) {
                        listener.onItemUpdated(item);
                    }
                }
            } else if (ACTION_CLEAR.equals(action.optString("action"))) {
                // A recorded clear removes only the items placed before it; those added after it
                // in the list are re-added.
                clearItems();
            }
        }
    }

    public JSONArray getActions() {
        return recorder.getActions();
    }

    /**
     * Writes the actions to doodleJsonPath; the picture at doodleBitmapPath is written by the
     * caller.
     */
    public void save(String doodleBitmapPath, String doodleJsonPath, boolean hasCleanScreen) {
        saveActions(new File(doodleJsonPath));
    }

    public boolean saveActions(File file) {
        return recorder.save(file);
    }

    private void clearItems() {
        items.clear();
        if (listener != null) {
            listener.onItemsCleared();
        }
    }

    private DoodleItem findItem(int id) {
        for (DoodleItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    private void record(String action, String value) {
        recorder.recordAction(action, value, "");
    }

    private static String json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Arguments are read in key, value pairs; a lone trailing key is skipped. For example,
            // json("x", 1.5f, "y", 2f) gives {"x":1.5,"y":2}.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A value JSON cannot hold, such as NaN, stops the loop; the pairs put before it are
            // still returned.
            Logger.error("DoodleManager", "bad action value: " + e.getMessage());
        }
        return json.toString();
    }

    private static JSONObject parse(String value) {
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
