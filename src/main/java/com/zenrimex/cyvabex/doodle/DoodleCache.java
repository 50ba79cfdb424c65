/*
 * Holds one process-wide cache, keyed by an int, of recorded doodle action arrays and the playback
 * records parsed from them. load turns a JSON array of action objects into a list of DoodleData
 * and keeps the raw array and the parsed list side by side, so both getters answer for the same
 * key; remove drops both. Parsing maps the stored normalized coordinates back to pixels using the
 * larger screen dimension. It also adds each stroke action to the given native session handle as
 * it goes.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.common.collect.Maps;
import com.cyvabex.cloud.lemon.MtcD0;
import com.cyvabex.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoodleCache {
    /**
     * Parsed playback lists and the raw arrays they came from, always put and removed together
     * under the same key.
     */
    private Map<Integer, List<DoodleData>> doodleLists;
    private Map<Integer, JSONArray> jsonArrays;

    private DoodleCache() {
        doodleLists = Maps.newHashMap();
        jsonArrays = Maps.newHashMap();
    }

    /**
     * A null or empty array clears the key. A non-empty array whose parse returns null (a
     * JSONException) or an empty list leaves any earlier entry for the key in place rather than
     * removing it.
     */
    public void load(Context context, int key, JSONArray array, long sessionHandle) {
        if (array == null || array.length() == 0) {
            remove(key);
        } else {
            List<DoodleData> list = parseDoodleList(context, key, array, sessionHandle);
            if (list != null && !list.isEmpty()) {
                doodleLists.put(key, list);
                jsonArrays.put(key, array);
            }
        }
    }

    public List<DoodleData> getDoodleList(int key) {
        return doodleLists.get(key);
    }

    public JSONArray getJsonArray(int key) {
        return jsonArrays.get(key);
    }

    public void remove(int key) {
        doodleLists.remove(key);
        jsonArrays.remove(key);
    }

    /**
     * Walks the actions in order and flattens them into one list. Each path action adds an
     * optional brush record followed by one point record per position, and each sticker action
     * adds one record. Actions with any other name, such as the clean action, add nothing.
     */
    private List<DoodleData> parseDoodleList(Context context, int key, JSONArray actions, long sessionHandle) {
        if (actions == null || actions.length() == 0) {
            return null;
        }
        try {
            DisplayMetrics metrics = UiUtils.getDisplayMetrics(context);
            // Both axes scale by the larger dimension, matching how coordinates were normalized
            // when recorded; on a 1080x1920 screen maxSize is 1920.
            int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
            List<DoodleData> list = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {     //遍历动作
                JSONObject jsonObject = actions.getJSONObject(i);
                String actionName = jsonObject.optString("action");
                String actionData = jsonObject.optString("value");

                // 回放涂鸦
                if (TextUtils.equals(DoodleRecorder.ACTION_PATH, actionName)) {
                    long actionHandle = MtcD0.Mtc_D0ParseAction(actionData);
                    // The stroke is added to the caller's session before its attributes are read,
                    // and the handle is deleted only after every position has been copied out.
                    MtcD0.Mtc_D0SessionAddAction(sessionHandle, true, actionHandle);
                    String attrs = MtcD0.Mtc_D0GetActionAttr(actionHandle);
                    JSONTokener jsonParser = new JSONTokener(attrs);
                    JSONObject attr = (JSONObject) jsonParser.nextValue();
                    int type = attr.optInt("MtcDoodleActionTypeKey");
                    JSONObject brush = attr.optJSONObject("MtcDoodleBrushKey");
                    if (brush != null) {
                        float width = (float) brush.optDouble("MtcDoodleWidthKey");
                        int color = brush.optInt("MtcDoodleColorKey");
                        // The brush record is placed before the stroke's points, so a consumer
                        // gets width and color before drawing; a width of 0.01 with maxSize 1920
                        // becomes 19.2 px.
                        list.add(new DoodleData(type, toBrushWidth(width, maxSize), color));
                    }
                    int positionCount = MtcD0.Mtc_D0GetActionPositionCount(actionHandle);
                    for (int j = 0; j < positionCount; j++) {       //遍历动作中的点
                        int interval = MtcD0.Mtc_D0GetActionIntval(actionHandle, j);
                        float x = MtcD0.Mtc_D0GetActionPositionX(actionHandle, j);
                        float y = MtcD0.Mtc_D0GetActionPositionY(actionHandle, j);
                        x = toPixelX(x, maxSize);
                        y = toPixelY(y, maxSize);
                        // 1=起点 2=终点
                        int attributes = j == 0 ? 1 : 0;
                        // A lone point gets both flags, since positionCount 1 gives 1|2 = 3; the
                        // middle points of a longer stroke get 0.
                        attributes = j == (positionCount - 1) ? (attributes | 2) : attributes;
                        list.add(new DoodleData(interval, x, y, attributes, true));
                    }
                    // Frees the parsed handle; nothing after this line reads it.
                    MtcD0.Mtc_D0DeleteAction(actionHandle);

                } else if (TextUtils.equals(DoodleRecorder.ACTION_STICKER, actionName) ||
                        TextUtils.equals(DoodleRecorder.ACTION_STICKER_V2, actionName)) {
                    // 回放粘贴
                    JSONTokener jsonParser = new JSONTokener(actionData);
                    // Sticker values come in three shapes, told apart by the presence of the id
                    // and delete keys rather than by the action name, so both sticker action names
                    // parse the same way.
                    JSONObject stickerInfo = (JSONObject) jsonParser.nextValue();
                    String name = stickerInfo.optString("name");
                    String unicode = stickerInfo.optString("emoji_unicode");
                    if (!stickerInfo.has("id")) {       //无id贴纸
                        // Legacy shape: absolute position plus width and height, with missing
                        // numbers defaulting to 0.
                        float x = (float) stickerInfo.optDouble("x", 0);
                        float y = (float) stickerInfo.optDouble("y", 0);
                        float width = (float) stickerInfo.optDouble("width", 0);
                        float height = (float) stickerInfo.optDouble("height", 0);
                        int rotate = stickerInfo.optInt("rotate");
                        list.add(new DoodleData(name, unicode, toPixelX(x, maxSize), toPixelY(y, maxSize), toPixelWidth(width, maxSize), toPixelHeight(height, maxSize), rotate, true));
                    } else if (!stickerInfo.has("delete")) {       //添加-编辑
                        // The id-based shape carries translate, scale and rotate; only the
                        // position is converted to pixels, while scale and rotate are kept as
                        // stored.
                        int id = stickerInfo.optInt("id");
                        float x = (float) stickerInfo.optDouble("translateX", 0);
                        float y = (float) stickerInfo.optDouble("translateY", 0);
                        float scale = (float) stickerInfo.optDouble("scale", 0);
                        float rotate = (float) stickerInfo.optDouble("rotate", 0);
                        list.add(new DoodleData(id, name, unicode, toPixelX(x, maxSize), toPixelY(y, maxSize), scale, rotate, true));
                    } else {       //删除
                        // A delete needs only the id; the record gets type 4.
                        int id = stickerInfo.optInt("id");
                        list.add(new DoodleData(id));
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            // Any JSON failure discards the whole list, including records already built for
            // earlier actions, and load then keeps the previous entry.
            e.printStackTrace();
        }
        return null;
    }

    public static DoodleCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates the single instance when InstanceHolder is first touched,
     * which is the first getInstance call.
     */
    private static class InstanceHolder {
        private static final DoodleCache INSTANCE = new DoodleCache();
    }

    private float toBrushWidth(float w, int maxSize) {
        return w * maxSize;
    }

    private float toPixelX(float x, int maxSize) {
        // Maps the normalized range -1..1 onto 0..maxSize: with maxSize 1920, -1 gives 0, 0 gives
        // 960 and 1 gives 1920.
        return (x + 1) * maxSize / 2;
    }

    private float toPixelY(float y, int maxSize) {
        return (y + 1) * maxSize / 2;
    }

    private float toPixelWidth(float w, int maxSize) {
        // Sizes are half-range fractions with no +1 offset, because a size is not a position:
        // width 0.5 with maxSize 1920 gives 480 px.
        return w * maxSize / 2;
    }

    private float toPixelHeight(float h, int maxSize) {
        return h * maxSize / 2;
    }
}
