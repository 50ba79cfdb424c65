/*
 * Keeps a list of doodle actions as JSON objects, each holding the action, value, painter and the
 * milliseconds since the previous action, and can write the list to a file as JSON text.
 * recordAction appends, reset starts an empty list with the timer cleared, and setActions swaps in
 * another list.
 */
package com.zenrimex.cyvabex.doodle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制涂鸦过程
 */
public class DoodleRecorder2 {

    private JSONArray jsonArray = new JSONArray();
    /**
     * Zero means no action has been recorded since creation or the last reset.
     */
    private long lastTimestamp;

    /**
     * 录制动作
     */
    public void recordAction(String action, String value, String painter) {
        // The first action gets interval 0 and later ones get the time since the previous action.
        // For example, calls at t and t+350 ms give intervals 0 and 350.
        int interval = 0;
        if (lastTimestamp == 0) {
            lastTimestamp = System.currentTimeMillis();
        } else {
            long timestamp = System.currentTimeMillis();
            interval = (int) (timestamp - lastTimestamp);
            lastTimestamp = timestamp;
        }
        try {
            JSONObject jsonObject = buildAction(action, value, painter, interval);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject buildAction(String action, String value, String painter, int interval) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", action);
        jsonObject.put("value", value);
        jsonObject.put("painter", painter);
        jsonObject.put("interval", interval);
        return jsonObject;
    }

    /**
     * 重置录制
     */
    public void reset() {
        jsonArray = new JSONArray();
        lastTimestamp = 0;
    }

    /**
     * 获取已录制的动作
     */
    public JSONArray getActions() {
        // This is the same array that recordAction appends to, so actions recorded later also show
        // up in it.
        return jsonArray;
    }

    /**
     * 设置录制的动作
     */
    public void setActions(JSONArray jsonArray) {
        // The timer is not reset here, so the next interval is still measured from the last
        // recorded action.
        this.jsonArray = jsonArray;
    }

    /**
     * 保存录制到本地
     *
     * @param dstFile 目标文件
     */
    public boolean save(File dstFile) {
        return writeToFile(jsonArray.toString(), dstFile);
    }

    /**
     * The file is overwritten with the platform's default encoding. Any exception makes the result
     * false, and the stream is closed in the finally block either way.
     */
    private static boolean writeToFile(String content, File file) {
        boolean success = false;
        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(file);
            fs.write(content.getBytes());
            fs.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }
}
