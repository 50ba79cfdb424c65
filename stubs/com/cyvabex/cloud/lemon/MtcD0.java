/*
 * Keeps doodle sessions and actions in static maps under handles drawn from one counter shared by
 * sessions, created actions and parsed actions. Each added position stores x, y and the
 * milliseconds since the previous addition (0 for the first), read back by index as a float, with
 * 0 for an unknown handle or index. Printing writes attr and positions as JSON; parsing reverses
 * it into a new action, giving 0 on malformed text.
 */
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the doodle actions of the native SDK: sessions and actions by handle, an action
 * being its attributes (JSON text) and its positions with the interval before each. An action
 * prints to and parses from a JSON text.
 */
public class MtcD0 {

    private static final class Action {
        String attr = "{}";
        final List<float[]> positions = new ArrayList<>();
        long lastAdd;
    }

    private static final Map<Long, Action> actions = new HashMap<>();
    private static final Map<Long, List<Long>> sessions = new HashMap<>();
    private static long nextHandle = 1;

    public static synchronized long Mtc_D0CreateSession() {
        long handle = nextHandle++;
        sessions.put(handle, new ArrayList<Long>());
        return handle;
    }

    public static synchronized int Mtc_D0DeleteSession(long session) {
        return sessions.remove(session) != null ? Mtc.ZOK : Mtc.ZFAILED;
    }

    public static synchronized long Mtc_D0CreateAction() {
        long handle = nextHandle++;
        actions.put(handle, new Action());
        return handle;
    }

    public static synchronized int Mtc_D0DeleteAction(long action) {
        return actions.remove(action) != null ? Mtc.ZOK : Mtc.ZFAILED;
    }

    public static synchronized int Mtc_D0SessionAddAction(long session, boolean local, long action) {
        List<Long> list = sessions.get(session);
        if (list == null || !actions.containsKey(action)) {
            return Mtc.ZFAILED;
        }
        list.add(action);
        return Mtc.ZOK;
    }

    public static synchronized int Mtc_D0SetActionAttr(long action, String attr) {
        Action a = actions.get(action);
        if (a == null) {
            return Mtc.ZFAILED;
        }
        a.attr = attr;
        return Mtc.ZOK;
    }

    public static synchronized String Mtc_D0GetActionAttr(long action) {
        Action a = actions.get(action);
        return a == null ? "" : a.attr;
    }

    public static synchronized int Mtc_D0AddActionPosition(long action, float x, float y) {
        Action a = actions.get(action);
        if (a == null) {
            return Mtc.ZFAILED;
        }
        long now = System.currentTimeMillis();
        a.positions.add(new float[]{x, y, a.positions.isEmpty() ? 0 : now - a.lastAdd});
        a.lastAdd = now;
        return Mtc.ZOK;
    }

    public static synchronized int Mtc_D0GetActionPositionCount(long action) {
        Action a = actions.get(action);
        return a == null ? 0 : a.positions.size();
    }

    public static synchronized float Mtc_D0GetActionPositionX(long action, int i) {
        return position(action, i, 0);
    }

    public static synchronized float Mtc_D0GetActionPositionY(long action, int i) {
        return position(action, i, 1);
    }

    public static synchronized int Mtc_D0GetActionIntval(long action, int i) {
        return (int) position(action, i, 2);
    }

    private static float position(long action, int i, int field) {
        Action a = actions.get(action);
        return a == null || i < 0 || i >= a.positions.size() ? 0 : a.positions.get(i)[field];
    }

    public static synchronized String Mtc_D0PrintAction(long action) {
        Action a = actions.get(action);
        if (a == null) {
            return "";
        }
        try {
            JSONArray positions = new JSONArray();
            for (float[] p : a.positions) {
                positions.put(new JSONArray().put(p[0]).put(p[1]).put(p[2]));
            }
            return new JSONObject().put("attr", a.attr).put("positions", positions).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** Parses a printed action into a new action; returns its handle, or 0. */
    public static synchronized long Mtc_D0ParseAction(String data) {
        try {
            JSONObject o = new JSONObject(data);
            Action a = new Action();
            a.attr = o.optString("attr", "{}");
            JSONArray positions = o.optJSONArray("positions");
            for (int i = 0; positions != null && i < positions.length(); i++) {
                JSONArray p = positions.getJSONArray(i);
                a.positions.add(new float[]{(float) p.getDouble(0), (float) p.getDouble(1), (float) p.getDouble(2)});
            }
            long handle = nextHandle++;
            actions.put(handle, a);
            return handle;
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
    }
}
