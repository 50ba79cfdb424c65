package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game score requests of the native SDK, served from the in-memory cloud of
 * MtcCloud: each account keeps per game its best score, score sum and number of plays. Answers
 * come as notifications to the request's cookie: MtcGameGetRecord / MtcGameGetUserRecord /
 * MtcGameUpdateScore with Ok or DidFail. A record carries MtcGameRankKey (1 for the best score of
 * the game), MtcGameMaxScoreKey, MtcGameSumScoreKey, MtcGamePlayTimesKey and MtcGameUserUriKey
 * (the account's uid). Asked for a JSON array of uids, the answer is an array of the known ones.
 */
public class MtcGame {

    /** game id -> uid -> {max score, score sum, plays} */
    static final Map<String, Map<String, int[]>> records = new HashMap<>();

    public static int Mtc_GameGetRecord(long cookie, String gameId) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2) {
                return MtcCloud.refuse("Mtc_GameGetRecord while logged out");
            }
            MtcCloud.post("MtcGameGetRecordOkNotification", cookie, record(gameId, MtcCloud.self.uid));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_GameGetUserRecord(long cookie, String gameId, String uids) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2 || uids == null) {
                return MtcCloud.refuse("Mtc_GameGetUserRecord");
            }
            if (uids.trim().startsWith("[")) {
                JSONArray answer = new JSONArray();
                try {
                    JSONArray asked = new JSONArray(uids);
                    for (int i = 0; i < asked.length(); i++) {
                        MtcCloud.Account account = MtcCloud.find(asked.optString(i));
                        if (account != null) {
                            answer.put(record(gameId, account.uid));
                        }
                    }
                } catch (JSONException e) {
                    MtcCloud.post("MtcGameGetUserRecordDidFailNotification", cookie, null);
                    return Mtc.ZOK;
                }
                MtcCloud.postText("MtcGameGetUserRecordOkNotification", cookie, answer.toString());
            } else {
                MtcCloud.Account account = MtcCloud.find(uids);
                if (account == null) {
                    MtcCloud.post("MtcGameGetUserRecordDidFailNotification", cookie, null);
                } else {
                    MtcCloud.post("MtcGameGetUserRecordOkNotification", cookie, record(gameId, account.uid));
                }
            }
            return Mtc.ZOK;
        }
    }

    public static int Mtc_GameUpdateScore(long cookie, String gameId, int score) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2) {
                return MtcCloud.refuse("Mtc_GameUpdateScore while logged out");
            }
            int[] r = game(gameId).computeIfAbsent(MtcCloud.self.uid, k -> new int[3]);
            r[0] = Math.max(r[0], score);
            r[1] += score;
            r[2]++;
            MtcCloud.post("MtcGameUpdateScoreOkNotification", cookie, null);
            return Mtc.ZOK;
        }
    }

    private static Map<String, int[]> game(String gameId) {
        return records.computeIfAbsent(String.valueOf(gameId), k -> new HashMap<>());
    }

    private static JSONObject record(String gameId, String uid) {
        int[] r = game(gameId).get(uid);
        if (r == null) {
            r = new int[3];
        }
        int rank = 1;
        for (Map.Entry<String, int[]> other : game(gameId).entrySet()) {
            if (!other.getKey().equals(uid) && other.getValue()[0] > r[0]) {
                rank++;
            }
        }
        return MtcCloud.json("MtcGameRankKey", rank, "MtcGameMaxScoreKey", r[0], "MtcGameSumScoreKey", r[1],
                "MtcGamePlayTimesKey", r[2], "MtcGameUserUriKey", uid);
    }
}
