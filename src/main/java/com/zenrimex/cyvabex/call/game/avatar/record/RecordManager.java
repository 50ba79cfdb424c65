/*
 * Keeps one manager per game id, sends asynchronous record and score requests through MtcGame, and
 * relays each result to all registered listeners. Every request first registers a one-shot
 * MtcNotify callback and passes its id with the request. The reply handler treats wparam as that
 * id, removes the callback, parses the JSON in lparam into GameRecord objects and fans the result
 * out under the listeners lock. For single-user fetches, pendingUids links the callback id to the
 * requested uid so the reply can be tagged with it.
 */
package com.zenrimex.cyvabex.call.game.avatar.record;

import com.cyvabex.cloud.lemon.MtcGame;
import com.cyvabex.ui.MtcNotify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenrimex.cyvabex.call.game.avatar.record.data.GameRecord;

public class RecordManager {

    /**
     * One manager per game id, created lazily by getInstance and never removed.
     */
    private static HashMap<String, RecordManager> instances = new HashMap<>();
    private final ArrayList<RecordListener> listeners = new ArrayList<>();
    /**
     * Callback id to uid for fetchUserRecord requests; an entry lives from the request until its
     * reply arrives.
     */
    private final HashMap<Integer, String> pendingUids = new HashMap<>();
    private String gameId;

    private RecordManager(String gameId) {
        this.gameId = gameId;
    }

    /**
     * The second containsKey check runs under the class lock, so two callers racing on a new id
     * cannot each put their own manager.
     */
    public static RecordManager getInstance(String gameId) {
        if (!instances.containsKey(gameId)) {
            synchronized (RecordManager.class) {
                if (!instances.containsKey(gameId)) {
                    instances.put(gameId, new RecordManager(gameId));
                }
            }
        }
        return instances.get(gameId);
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Null and already-registered listeners are ignored. The same lock guards the notify loops, so
     * an add from another thread waits for a dispatch in progress.
     */
    public void addListener(RecordListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(RecordListener listener) {
        synchronized (listeners) {
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Requests the local player's record. The result arrives with mine=true.
     */
    public void fetchRecord() {
        int notifyId = MtcNotify.addCallback((name, wparam, lparam) -> onRecordNotify(name, wparam, lparam));
        MtcGame.Mtc_GameGetRecord(notifyId, gameId);
    }

    private void onRecordNotify(String name, int wparam, String lparam) {
        // Removing the callback first makes it fire at most once per request.
        MtcNotify.removeCallback(wparam);
        if ("MtcGameGetRecordOkNotification".equals(name)) {
            try {
                JSONObject jsonObject = new JSONObject(lparam);
                GameRecord gameRecord = new GameRecord();
                gameRecord.setGameId(gameId);
                // optInt and optString fall back to 0 and an empty string, so a reply missing a
                // key still yields a record.
                gameRecord.setRank(jsonObject.optInt("MtcGameRankKey"));
                gameRecord.setMaxScore(jsonObject.optInt("MtcGameMaxScoreKey"));
                gameRecord.setPlayTimes(jsonObject.optInt("MtcGamePlayTimesKey"));
                gameRecord.setSumScore(jsonObject.optInt("MtcGameSumScoreKey"));
                gameRecord.setUserUri(jsonObject.optString("MtcGameUserUriKey"));
                // For the local player, the uid argument carries the game id rather than a user
                // id.
                notifyRecordLoaded(true, true, gameRecord, gameId);
            } catch (JSONException e) {
                notifyRecordLoaded(false, true, null, gameId);
            }
        } else if ("MtcGameGetRecordDidFailNotification".equals(name)) {
            notifyRecordLoaded(false, true, null, gameId);
        }
    }

    public void fetchUserRecord(String uid) {
        int notifyId = MtcNotify.addCallback((name, wparam, lparam) -> onUserRecordNotify(name, wparam, lparam));
        synchronized (pendingUids) {
            // The uid is stored before the request is sent, so the entry is already in place when
            // the reply comes.
            pendingUids.put(notifyId, uid);
        }
        MtcGame.Mtc_GameGetUserRecord(notifyId, gameId, uid);
    }

    private void onUserRecordNotify(String name, int wparam, String lparam) {
        MtcNotify.removeCallback(wparam);
        String uid;
        synchronized (pendingUids) {
            // Yields null if no uid was stored under this id; that null is passed on to listeners.
            uid = pendingUids.remove(wparam);
        }
        if ("MtcGameGetUserRecordOkNotification".equals(name)) {
            try {
                JSONObject jsonObject = new JSONObject(lparam);
                // The uid passed on is the uid given to fetchUserRecord for this request.
                notifyRecordLoaded(true, false, parseRecord(jsonObject), uid);
            } catch (JSONException e) {
                notifyRecordLoaded(false, false, null, uid);
            }
        } else if ("MtcGameGetUserRecordDidFailNotification".equals(name)) {
            notifyRecordLoaded(false, false, null, uid);
        }
    }

    /**
     * A null or empty list reports success at once with an empty list and sends no request.
     */
    public void fetchUserRecords(List<String> uids) {
        if (uids == null || uids.size() == 0) {
            notifyRecordsLoaded(true, new ArrayList<>());
        } else {
            int notifyId = MtcNotify.addCallback((name, wparam, lparam) -> onUserRecordsNotify(name, wparam, lparam));

            // the uids are sent as a JSON array string
            JSONArray jsonArray = new JSONArray();
            for (String uid : uids) {
                jsonArray.put(uid);
            }
            String uidsStr = jsonArray.toString();
            MtcGame.Mtc_GameGetUserRecord(notifyId, gameId, uidsStr);
        }
    }

    private void onUserRecordsNotify(String name, int wparam, String lparam) {
        MtcNotify.removeCallback(wparam);
        if ("MtcGameGetUserRecordOkNotification".equals(name)) {
            try {
                // A successful batch reply is parsed as a JSON array with one record object per
                // element.
                JSONArray jsonArray = new JSONArray(lparam);
                List<GameRecord> records = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    records.add(parseRecord(jsonArray.getJSONObject(i)));
                }
                notifyRecordsLoaded(true, records);
            } catch (JSONException e) {
            }
        } else if ("MtcGameGetUserRecordDidFailNotification".equals(name)) {
            // Failure passes a null list, while empty input passes an empty one, so listeners must
            // handle both.
            notifyRecordsLoaded(false, null);
        }
    }

    /**
     * The outcome reaches listeners only as a success flag, without the new score.
     */
    public void updateScore(int score) {
        int notifyId = MtcNotify.addCallback((name, wparam, lparam) -> onUpdateScoreNotify(name, wparam, lparam));
        MtcGame.Mtc_GameUpdateScore(notifyId, gameId, score);
    }

    private void onUpdateScoreNotify(String name, int wparam, String lparam) {
        MtcNotify.removeCallback(wparam);
        if ("MtcGameUpdateScoreOkNotification".equals(name)) {
            notifyScoreUpdated(true);
        } else if ("MtcGameUpdateScoreDidFailNotification".equals(name)) {
            notifyScoreUpdated(false);
        }
    }

    private void notifyScoreUpdated(boolean ok) {
        synchronized (listeners) {
            // Runs on whatever thread delivers the notification, while holding the listeners lock.
            for (RecordListener listener : listeners) {
                listener.onScoreUpdated(ok);
            }
        }
    }

    private void notifyRecordLoaded(boolean ok, boolean mine, GameRecord record, String uid) {
        synchronized (listeners) {
            for (RecordListener listener : listeners) {
                listener.onRecordLoaded(ok, mine, record, uid);
            }
        }
    }

    private void notifyRecordsLoaded(boolean ok, List<GameRecord> records) {
        synchronized (listeners) {
            for (RecordListener listener : listeners) {
                listener.onRecordsLoaded(ok, records);
            }
        }
    }

    /**
     * Field mapping matches onRecordNotify. rank is read with optInt and widened to long.
     */
    private GameRecord parseRecord(JSONObject jsonObject) {
        GameRecord gameRecord = new GameRecord();
        gameRecord.setGameId(gameId);
        gameRecord.setRank(jsonObject.optInt("MtcGameRankKey"));
        gameRecord.setMaxScore(jsonObject.optInt("MtcGameMaxScoreKey"));
        gameRecord.setPlayTimes(jsonObject.optInt("MtcGamePlayTimesKey"));
        gameRecord.setSumScore(jsonObject.optInt("MtcGameSumScoreKey"));
        gameRecord.setUserUri(jsonObject.optString("MtcGameUserUriKey"));
        return gameRecord;
    }

}
