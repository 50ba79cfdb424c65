/*
 * Records local doodle strokes and sticker edits, sends them over the current call's stream, and
 * replays incoming ones to a listener. A local stroke goes through startAction,
 * setActionAttributes, any number of addActionPosition calls and commitAction, all sharing the
 * actionHandle field. The native session created by setCallId collects both local and remote
 * actions. Positions and sizes cross the wire normalized to the larger screen dimension and are
 * mapped back to pixels on playback. Each recorded action except a clean is also kept in a
 * DoodleRecorder2 store that can be saved, exported or reloaded.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.zenrimex.cyvabex.analytics.TrackDispatcher;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcD0;
import com.cyvabex.ui.UiUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 涂鸦的录制，保存和读取
 */
public class DoodleRecorder {
    /**
     * Stream command names; isDoodleType and the cache compare incoming names against these exact
     * strings.
     */
    public static final String ACTION_CLEAN = "data_name_clean";
    public static final String ACTION_PATH = "data_name_action";
    public static final String ACTION_STICKER = "doodle_sticker";
    public static final String ACTION_STICKER_V2 = "doodle_sticker_v2";
    /**
     * Created on first record or load, so the storage-facing methods treat null as nothing
     * recorded.
     */
    private DoodleRecorder2 storage;

    private long actionHandle;  //底层action句柄
    private long sessionHandle = 0;   //底层session句柄
    /**
     * Stays invalid until setCallId; while it is invalid, local actions are still recorded but not
     * sent.
     */
    private int callId = UserIdUtils.getInvalidId();
    /**
     * Larger of width and height in pixels, fixed at construction; every conversion below uses it
     * for both axes.
     */
    private int screenMaxSize;
    private DoodleListener currentDoodle;       //接收回放数据的回调

    public interface DoodleListener {
        void onBrushChanged(DoodleData data);

        void onPointAdded(DoodleData data);

        void onCleared();

        void onStickerUpdated(DoodleData data);

        void onStickerRemoved(DoodleData data);
    }

    public DoodleRecorder(Context context) {
        DisplayMetrics metrics = UiUtils.getDisplayMetrics(context);
        screenMaxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Does nothing when there is no session, so in that case callId is left as is; resetSession,
     * by contrast, always invalidates callId.
     */
    public void destroySession() {
        if (sessionHandle != 0) {
            MtcD0.Mtc_D0DeleteSession(sessionHandle);
            callId = UserIdUtils.getInvalidId();
            sessionHandle = 0;
        }
    }

    public static boolean isDoodleType(String cmd) {
        return ACTION_STICKER.equals(cmd) ||
                ACTION_STICKER_V2.equals(cmd) ||
                ACTION_PATH.equals(cmd) ||
                ACTION_CLEAN.equals(cmd);
    }

    /**
     * Entry point for data received from the call. For sticker commands with an id, the id is
     * negated before recording and applying, so an incoming id 5 is stored and applied as -5; if
     * the JSON cannot be parsed, the data passes on unchanged. The senderId is recorded as an
     * empty string.
     */
    public void addDoodleData(String cmd, String data) {
        try {
            if (ACTION_STICKER.equals(cmd) || ACTION_STICKER_V2.equals(cmd)) {
                JSONObject jsonObject = (JSONObject) new JSONTokener(data).nextValue();
                if (jsonObject.has("id")) {
                    int id = -jsonObject.optInt("id");
                    data = jsonObject.put("id", id).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordDoodleData(cmd, data, "");
        // Incoming data is applied with isFastFps false.
        applyDoodleData(cmd, data, false);
    }

    /**
     * Dispatches by command name; unknown names do nothing, and any parse or native error is
     * logged and swallowed here.
     */
    public void applyDoodleData(String cmd, String data, boolean isFastFps) {
        try {
            if (ACTION_PATH.equals(cmd)) {
                applyAction(data, isFastFps);
            } else if (ACTION_CLEAN.equals(cmd)) {
                handleClean(data);
            } else if (ACTION_STICKER.equals(cmd) || ACTION_STICKER_V2.equals(cmd)) {
                applySticker(data, isFastFps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于本地存储需要保存动作
     */
    private void recordDoodleData(String cmd, String data, String senderId) {
        // Clean commands are never stored; sendCleanAction wipes the store instead.
        if (!ACTION_CLEAN.equals(cmd)) {
            if (storage == null) {
                storage = new DoodleRecorder2();
            }
            storage.recordAction(cmd, data, senderId);
        }
    }

    /**
     * 用于丢弃通话录制的动画
     */
    public void clearRecordedData() {
        if (storage != null) {
            storage.reset();
        }
    }

    /**
     * 保存记录的动画数据到本地
     */
    public void saveToFile(File file) {
        if (storage != null) {
            storage.save(file);
        }
    }

    /**
     * Returns null when nothing has been stored or the store holds no array.
     */
    public JSONArray getRecordedData() {
        if (storage != null) {
            JSONArray array = storage.getActions();
            if (array != null) {
                return array;
            }
        }
        return null;
    }
    public void loadRecordedData(JSONArray array) {
        if (storage == null) {
            storage = new DoodleRecorder2();
        }
        storage.setActions(array);
    }

    public void setListener(DoodleListener doodle) {
        currentDoodle = doodle;
    }

    public DoodleListener getListener() {
        return currentDoodle;
    }

    /**
     * An invalid id is ignored. The analytics event fires only when moving from no call to a call.
     * Each valid call, even a repeat of the same id, replaces the session with a new empty one.
     */
    public void setCallId(Context context, int callId) {
        if (callId == UserIdUtils.getInvalidId()) {
            return;
        }
        if (this.callId == UserIdUtils.getInvalidId()) {
            TrackDispatcher.dispatchWithBundle(context, "doodle_draw", null);
        }
        this.callId = callId;
        if (sessionHandle != 0) {
            MtcD0.Mtc_D0DeleteSession(sessionHandle);
        }
        sessionHandle = MtcD0.Mtc_D0CreateSession();
    }

    /**
     * Unlike destroySession, this always invalidates callId, even when there is no session.
     */
    public void resetSession() {
        callId = UserIdUtils.getInvalidId();
        if (sessionHandle != 0) {
            MtcD0.Mtc_D0DeleteSession(sessionHandle);
        }
        sessionHandle = 0;
    }

    /**
     * Must run before setActionAttributes, addActionPosition and commitAction, which all act on
     * this handle.
     */
    public void startAction() {
        actionHandle = MtcD0.Mtc_D0CreateAction();
    }

    /**
     * Width is sent as a fraction of screenMaxSize, so 19.2 px on a 1920 screen becomes 0.01. A
     * JSON error leaves a partly filled object, which is still set on the action.
     */
    public void setActionAttributes(int type, int num, float width, int color) {
        JSONObject json = new JSONObject();
        try {
            json.put("MtcDoodleActionTypeKey", type);
            json.put("MtcDoodleSeqNoKey", num);
            JSONObject js = new JSONObject();
            js.put("MtcDoodleWidthKey", toUnitSize(width));
            js.put("MtcDoodleColorKey", color);
            json.put("MtcDoodleBrushKey", js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcD0.Mtc_D0SetActionAttr(actionHandle, json.toString());
    }

    private float toPixelSize(float w) {
        return w * screenMaxSize;
    }

    private float toUnitSize(float w) {
        return w / screenMaxSize;
    }

    /**
     * Maps 0..screenMaxSize to -1..1: with 1920, x 960 gives 0 and x 0 gives -1; toPixelX inverts
     * it.
     */
    private float toNormalizedX(float x) {
        return x * 2 / screenMaxSize - 1;
    }

    private float toNormalizedY(float y) {
        return y * 2 / screenMaxSize - 1;
    }
    private float toPixelX(float x) {
        return (x + 1) * screenMaxSize / 2;
    }

    private float toPixelY(float y) {
        return (y + 1) * screenMaxSize / 2;
    }

    /**
     * Inverse of a half-range size: 0.25 with 1920 gives 240 px.
     */
    private float toSizeWidth(float w) {
        return w * screenMaxSize / 2;
    }

    private float toSizeHeight(float h) {
        return h * screenMaxSize / 2;
    }

    /**
     * The optional matrix is applied to the point before normalization; null leaves the
     * coordinates as given.
     */
    public void addActionPosition(float x, float y, Matrix matrix) {
        if (matrix != null) {
            float[] pts = new float[] {x, y};
            matrix.mapPoints(pts);
            x = pts[0];
            y = pts[1];
        }
        MtcD0.Mtc_D0AddActionPosition(actionHandle, toNormalizedX(x), toNormalizedY(y));
    }

    /**
     * The action is added to the session with true, where remote playback uses false, then
     * serialized and deleted, so the print must come before the delete. The stroke is recorded
     * with the local profile id even when no call is active.
     */
    public void commitAction() {
        MtcD0.Mtc_D0SessionAddAction(sessionHandle, true, actionHandle);
        String data = MtcD0.Mtc_D0PrintAction(actionHandle);
        MtcD0.Mtc_D0DeleteAction(actionHandle);
        recordDoodleData(ACTION_PATH, data, ProfileManager.getInstance().getId());
        if (callId != UserIdUtils.getInvalidId()) {
            MtcCall.Mtc_CallSendStreamData(callId, true, ACTION_PATH, data);
        }
    }

    /**
     * Builds a standalone action of type 2 with no positions, the only type handleClean reacts to
     * on the receiving side. Local recorded data is wiped before sending, whatever the call state.
     */
    public void sendCleanAction() {
        long id = MtcD0.Mtc_D0CreateAction();
        JSONObject json = new JSONObject();
        try {
            json.put("MtcDoodleActionTypeKey", 2);
            json.put("MtcDoodleSeqNoKey", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcD0.Mtc_D0SetActionAttr(id, json.toString());
        MtcD0.Mtc_D0SessionAddAction(sessionHandle, true, id);
        String data = MtcD0.Mtc_D0PrintAction(id);
        MtcD0.Mtc_D0DeleteAction(id);
        clearRecordedData();
        if (callId != UserIdUtils.getInvalidId()) {
            MtcCall.Mtc_CallSendStreamData(callId, true, ACTION_CLEAN, data);
        }
    }

    /**
     * Always sends the v2 shape with an id. A type 4 record sends only the id and the delete flag;
     * otherwise the pixel position is normalized, while scale and rotate go as they are.
     */
    public void sendStickerData(DoodleData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", data.id);
            if (data.type == 4) {
                json.put("delete", true);
            } else {
                json.put("emoji_unicode", data.unicode);
                json.put("name", data.name);
                json.put("translateX", toNormalizedX(data.x));
                json.put("translateY", toNormalizedY(data.y));
                json.put("scale", data.scale);
                json.put("rotate", data.rotate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataStr = json.toString();
        recordDoodleData(ACTION_STICKER_V2, dataStr, ProfileManager.getInstance().getId());
        if (callId != UserIdUtils.getInvalidId()) {
            MtcCall.Mtc_CallSendStreamData(callId, true, ACTION_STICKER_V2, dataStr);
        }
    }

    /**
     * With no listener this returns before parsing, so the remote stroke is not added to the
     * session either. Otherwise the brush callback, when the action has a brush, comes before the
     * point callbacks, and point flags follow the same first/last rule as in the cache.
     */
    public void applyAction(String data, boolean isFastFps) throws Exception {
        DoodleListener listener = getListener();
        if (listener == null) {
            return; //无回调则忽略
        }
        long actionHandle = MtcD0.Mtc_D0ParseAction(data);
        MtcD0.Mtc_D0SessionAddAction(sessionHandle, false, actionHandle);
        String attrs = MtcD0.Mtc_D0GetActionAttr(actionHandle);
        JSONTokener jsonParser = new JSONTokener(attrs);
        JSONObject attr = (JSONObject) jsonParser.nextValue();
        int type = attr.optInt("MtcDoodleActionTypeKey");
        JSONObject brush = attr.optJSONObject("MtcDoodleBrushKey");
        if (brush != null) {
            float width = (float) brush.optDouble("MtcDoodleWidthKey");
            int color = brush.optInt("MtcDoodleColorKey");
            listener.onBrushChanged(new DoodleData(type, toPixelSize(width), color));
        }
        int positionCount = MtcD0.Mtc_D0GetActionPositionCount(actionHandle);
        for (int i = 0; i < positionCount; i++) {
            int interval = MtcD0.Mtc_D0GetActionIntval(actionHandle, i);
            float x = MtcD0.Mtc_D0GetActionPositionX(actionHandle, i);
            float y = MtcD0.Mtc_D0GetActionPositionY(actionHandle, i);
            x = toPixelX(x);
            y = toPixelY(y);
            // 1=起点 2=终点
            int attributes = i == 0 ? 1 : 0;
            attributes = i == (positionCount - 1) ? (attributes | 2) : attributes;
            listener.onPointAdded(new DoodleData(interval, x, y, attributes, isFastFps));
        }
        MtcD0.Mtc_D0DeleteAction(actionHandle);
    }

    /**
     * Unlike applyAction, this adds the action to the session even when no listener is set;
     * onCleared fires only for type 2.
     */
    public void handleClean(String data) throws Exception{
        long actionHandle = MtcD0.Mtc_D0ParseAction(data);
        MtcD0.Mtc_D0SessionAddAction(sessionHandle, false, actionHandle);
        String attrs = MtcD0.Mtc_D0GetActionAttr(actionHandle);
        JSONTokener jsonParser = new JSONTokener(attrs);
        JSONObject attr = (JSONObject) jsonParser.nextValue();
        int type = attr.optInt("MtcDoodleActionTypeKey");
        DoodleListener listener = getListener();
        if (listener != null && type == 2) {
            listener.onCleared();
        }
        MtcD0.Mtc_D0DeleteAction(actionHandle);
    }

    /**
     * Uses the same three sticker shapes as the cache but hands each record to the listener
     * instead of collecting it, with this recorder's screen size and the caller's isFastFps.
     */
    public void applySticker(String data, boolean isFastFps) throws Exception {
        DoodleListener listener = getListener();
        if (listener == null) {
            return; //无回调则忽略
        }
        JSONTokener jsonParser = new JSONTokener(data);
        JSONObject stickerInfo = (JSONObject) jsonParser.nextValue();
        String name = stickerInfo.optString("name");
        String unicode = stickerInfo.optString("emoji_unicode");

        if (!stickerInfo.has("id")) {       //无id贴纸
            float x = (float) stickerInfo.optDouble("x", 0);
            float y = (float) stickerInfo.optDouble("y", 0);
            float width = (float) stickerInfo.optDouble("width", 0);
            float height = (float) stickerInfo.optDouble("height", 0);
            int rotate = stickerInfo.optInt("rotate");
            listener.onStickerUpdated(new DoodleData(name, unicode, toPixelX(x), toPixelY(y), toSizeWidth(width), toSizeHeight(height), rotate, isFastFps));
        } else if (!stickerInfo.has("delete")) {       //添加-编辑
            int id = stickerInfo.optInt("id");
            float x = (float) stickerInfo.optDouble("translateX", 0);
            float y = (float) stickerInfo.optDouble("translateY", 0);
            float scale = (float) stickerInfo.optDouble("scale", 0);
            float rotate = (float) stickerInfo.optDouble("rotate", 0);
            listener.onStickerUpdated(new DoodleData(id, name, unicode, toPixelX(x), toPixelY(y), scale, rotate, isFastFps));
        } else {       //删除
            int id = stickerInfo.optInt("id");
            listener.onStickerRemoved(new DoodleData(id));
        }
    }

    public long getSessionHandle() {
        return sessionHandle;
    }
}
