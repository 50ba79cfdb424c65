package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the conferences (second generation) of the native SDK. Starting or joining a
 * conference by its number and leaving it are kept in the conferences of MtcCloud; the members
 * are the accounts of this cloud that joined. Reserving a conference gives it a number that
 * starts the conference when joined, and a uuid that cancels it. The chairman mutes and unmutes
 * members, sets the conference's numbered properties (SetProp) and the members' properties
 * (SetMemberProperty: 1 video, 2 speaker, 3 hand raised; anyone may raise or lower their own hand),
 * whose new state the members hear as a "roleStateChange" message (video: state bit 4), a
 * "changeRole" message (memberRole 1 speaker) or a "handsUp" message. Commands: "rename" gives a
 * member another name (an "updateMember" message); the others are taken while joined. The
 * chairman locks or unlocks the conference (a "lock" message), removes members (a "leave" message,
 * reason 7) and hands the chair to another member (a "changeChairman" message). Invited users
 * (InviteX) are listed as candidates that have not joined (an "updateMember" message). Text and
 * data sent into a conference are kept for its members (textsOf); a member's text to everyone
 * (textFrom) reaches the others as MtcConf2TextReceivedNotification. Roles, edits of reservations and
 * queries are not served: those requests are refused.
 */
public class MtcConf2 {

    /** What a conference holds besides its members: properties, member names, videos off, hands, speakers, texts. */
    static final class Extra {
        final java.util.Map<String, String> props = new java.util.HashMap<>();
        final java.util.Map<String, String> names = new java.util.HashMap<>();
        final java.util.Set<String> videoOff = new java.util.HashSet<>();
        final java.util.Set<String> hands = new java.util.HashSet<>();
        final java.util.Set<String> speakers = new java.util.HashSet<>();
        final java.util.List<String> texts = new java.util.ArrayList<>();
        /** Users invited but not joined: uri to name. */
        final java.util.Map<String, String> candidates = new java.util.LinkedHashMap<>();
    }

    static final java.util.Map<MtcCloud.Conf, Extra> extras = new java.util.WeakHashMap<>();

    static Extra extra(MtcCloud.Conf conf) {
        Extra e = extras.get(conf);
        if (e == null) {
            e = new Extra();
            extras.put(conf, e);
        }
        return e;
    }

    /** The conference if self is in it, else null. */
    static MtcCloud.Conf joined(int confId) {
        MtcCloud.Conf conf = MtcCloud.confs.get(confId);
        return conf != null && MtcCloud.self != null && conf.members.contains(MtcCloud.self.uri) ? conf : null;
    }

    /** A member as the server describes it, with the name, video, hand and role this stand-in keeps. */
    static org.json.JSONObject member(MtcCloud.Conf conf, String uri) {
        org.json.JSONObject m = MtcCloud.confMember(conf, uri);
        Extra e = extra(conf);
        try {
            if (e.names.containsKey(uri)) {
                m.put("memberName", e.names.get(uri));
            }
            if (e.videoOff.contains(uri)) {
                m.put("state", m.optInt("state") & ~4);
            }
            m.put("isHandsUp", e.hands.contains(uri) ? 1 : 0);
            m.put("memberRole", e.speakers.contains(uri) ? 1 : 0);
        } catch (org.json.JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
        return m;
    }

    static void message(MtcCloud.Conf conf, String type, org.json.JSONArray members) {
        MtcCloud.post("MtcConf2MessageReceivedNotification", 0, MtcCloud.json("ackId", "ack-" + MtcCloud.newId(),
                "messageType", type, "MtcConfIdKey", conf.id, "memberList", members.toString()));
    }

    /** The members named by a JSON array of identities (or one identity), as uris of the conference. */
    static java.util.List<String> uris(MtcCloud.Conf conf, String ids) {
        java.util.List<String> list = new java.util.ArrayList<>();
        java.util.List<String> given = new java.util.ArrayList<>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(ids);
            for (int i = 0; i < array.length(); i++) {
                given.add(array.getString(i));
            }
        } catch (org.json.JSONException ex) {
            given.add(ids);
        }
        for (String id : given) {
            MtcCloud.Account a = MtcCloud.find(id);
            String uri = a == null ? id : a.uri;
            if (conf.members.contains(uri)) {
                list.add(uri);
            }
        }
        return list;
    }

    /** The texts and data sent into the conference with this number, in order ("type:content"). */
    public static java.util.List<String> textsOf(String number) {
        synchronized (MtcCloud.class) {
            for (MtcCloud.Conf conf : MtcCloud.confs.values()) {
                if (number.equals(conf.number)) {
                    return new java.util.ArrayList<>(extra(conf).texts);
                }
            }
            return new java.util.ArrayList<>();
        }
    }

    /**
     * Another member (its uri or uid) of the conference with this number writes a chat text to
     * everyone, as its own client would: the others hear MtcConf2TextReceivedNotification.
     */
    public static void textFrom(String peer, String number, String text) {
        synchronized (MtcCloud.class) {
            MtcCloud.Account a = MtcCloud.find(peer);
            for (MtcCloud.Conf conf : MtcCloud.confs.values()) {
                if (a != null && number.equals(conf.number) && conf.members.contains(a.uri)) {
                    extra(conf).texts.add("text:" + text);
                    String identity = MtcCloud.confIdentity(a, a.uri);
                    MtcCloud.post("MtcConf2TextReceivedNotification", 0, MtcCloud.json("MtcConfIdKey", conf.id,
                            "MtcConfUserUriKey", identity, "MtcConfTextKey", text,
                            "MESSAGE_TYPE", "text", "MESSAGE_SENDER", MtcUser.Mtc_UserGetId(identity)));
                }
            }
        }
    }

    public static int Mtc_Conf2Start(int type, String confNumber, long cookie, String displayName,
                                     boolean video, String info) {
        return MtcCloud.confJoin(confNumber, cookie, true);
    }

    public static int Mtc_Conf2Join(int type, String confNumber, long cookie, String displayName,
                                    boolean video, String info) {
        return MtcCloud.confJoin(confNumber, cookie, false);
    }

    public static int Mtc_Conf2Leave(int confId) {
        return MtcCloud.confLeave(confId);
    }

    public static int Mtc_Conf2Leave2(int confId) {
        return MtcCloud.confLeave(confId);
    }

    public static int Mtc_Conf2Terminate(int confId, String info) {
        return MtcCloud.confLeave(confId);
    }

    public static String Mtc_Conf2GetStatistics(int confId, String name, String uri) {
        return "";
    }

    public static int Mtc_Conf2DspSetRxAnr(int confId, boolean enable, short level) {
        return Mtc.ZOK;
    }

    public static int Mtc_Conf2StartSend(int confId, int media) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_Conf2StopSend(int confId, int media) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_Conf2SetSpkMute(int confId, boolean mute) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_Conf2SetVideoCapture(int confId, String captureId) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_Conf2SubscribeUserAudio(int confId, String uri, boolean on) {
        return MtcCloud.confExists(confId);
    }

    /** Acknowledges a server message of a conference (the joinOk message); nothing to keep. */
    public static int Mtc_Conf2Ack(long cookie, String info) {
        return Mtc.ZOK;
    }

    public static int Mtc_Conf2CancelReserve(long cookie, String confUuid) {
        return MtcCloud.confCancelReserve(cookie, confUuid);
    }

    public static int Mtc_Conf2ChangeChairman(long cookie, int confId, String uri) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null) {
                return Mtc.ZFAILED;
            }
            java.util.List<String> targets = uris(conf, uri);
            if (targets.isEmpty() || !MtcCloud.self.uri.equals(conf.creator)) {
                MtcCloud.post("MtcConf2ChangeChairmanDidFailNotification", cookie, MtcCloud.json("MtcConfIdKey", confId));
                return Mtc.ZOK;
            }
            String previous = conf.creator;
            conf.creator = targets.get(0);
            MtcCloud.post("MtcConf2ChangeChairmanOkNotification", cookie, MtcCloud.json("MtcConfIdKey", confId));
            message(conf, "changeChairman", new org.json.JSONArray().put(member(conf, previous)).put(member(conf, conf.creator)));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_Conf2Command(int confId, String name, String param) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null) {
                return Mtc.ZFAILED;
            }
            if (!"rename".equals(name)) {
                return Mtc.ZOK;
            }
            try {
                org.json.JSONObject o = new org.json.JSONObject(param);
                java.util.List<String> targets = uris(conf, o.optString("uri"));
                if (targets.isEmpty() || !(targets.get(0).equals(MtcCloud.self.uri)
                        || MtcCloud.self.uri.equals(conf.creator))) {
                    return Mtc.ZFAILED;
                }
                extra(conf).names.put(targets.get(0), o.optString("name"));
                message(conf, "updateMember", new org.json.JSONArray().put(member(conf, targets.get(0))));
                return Mtc.ZOK;
            } catch (org.json.JSONException e) {
                return Mtc.ZFAILED;
            }
        }
    }

    public static int Mtc_Conf2Delay(long cookie, int confId, int time) {
        return MtcCloud.refuse("Mtc_Conf2Delay");
    }

    public static int Mtc_Conf2EditReserve(long cookie, String confUuid, String info) {
        return MtcCloud.refuse("Mtc_Conf2EditReserve");
    }

    /** Invites accounts of this cloud into the conference; they are asked, so only the ok notification follows. */
    public static int Mtc_Conf2Invite(long cookie, int confId, String uris) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null) {
                return Mtc.ZFAILED;
            }
            MtcCloud.post("MtcConf2InviteOkNotification", cookie, MtcCloud.json("MtcConfIdKey", confId));
            return Mtc.ZOK;
        }
    }

    /**
     * Adds users to the conference as candidates (info: MtcConfCandListKey, a list of
     * MtcConfInfoUserIdKey uris): the ok notification, then an "updateMember" message listing the
     * members and the candidates, who have not joined.
     */
    public static int Mtc_Conf2InviteX(long cookie, int confId, String info) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null) {
                return Mtc.ZFAILED;
            }
            try {
                org.json.JSONArray cands = new org.json.JSONObject(info).getJSONArray("MtcConfCandListKey");
                for (int i = 0; i < cands.length(); i++) {
                    org.json.JSONObject c = cands.getJSONObject(i);
                    MtcCloud.Account a = MtcCloud.find(c.optString("MtcConfInfoUserIdKey"));
                    String uri = a == null ? c.optString("MtcConfInfoUserIdKey") : a.uri;
                    if (!conf.members.contains(uri)) {
                        extra(conf).candidates.put(uri, c.optString("MtcConfDisplayNameKey"));
                    }
                }
            } catch (org.json.JSONException e) {
                return Mtc.ZFAILED;
            }
            MtcCloud.post("MtcConf2InviteOkNotification", cookie, MtcCloud.json("MtcConfIdKey", confId));
            org.json.JSONArray list = new org.json.JSONArray();
            for (String uri : conf.members) {
                list.put(member(conf, uri));
            }
            try {
                for (java.util.Map.Entry<String, String> c : extra(conf).candidates.entrySet()) {
                    list.put(member(conf, c.getKey()).put("memberName", c.getValue()).put("isJoined", 0).put("state", 0));
                }
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
            message(conf, "updateMember", list);
            return Mtc.ZOK;
        }
    }

    /** The chairman removes members: the others hear a "leave" message for each. */
    public static int Mtc_Conf2KickUsers(int confId, String uris) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null || !MtcCloud.self.uri.equals(conf.creator)) {
                return Mtc.ZFAILED;
            }
            java.util.List<String> targets = uris(conf, uris);
            targets.remove(MtcCloud.self.uri);
            if (targets.isEmpty()) {
                return Mtc.ZFAILED;
            }
            for (String uri : targets) {
                org.json.JSONArray gone = new org.json.JSONArray().put(member(conf, uri));
                conf.members.remove(uri);
                MtcCloud.post("MtcConf2MessageReceivedNotification", 0, MtcCloud.json("ackId", "ack-" + MtcCloud.newId(),
                        "messageType", "leave", "MtcConfIdKey", conf.id, "MtcConfReasonKey", 7, "memberList", gone.toString()));
            }
            return Mtc.ZOK;
        }
    }

    /** The chairman locks or unlocks the conference: the ok notification, then a "lock" message. */
    public static int Mtc_Conf2Lock(long cookie, int confId, boolean lock) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null) {
                return Mtc.ZFAILED;
            }
            String name = lock ? "MtcConf2LockOkNotification" : "MtcConf2UnlockOkNotification";
            if (!MtcCloud.self.uri.equals(conf.creator)) {
                MtcCloud.post(name.replace("Ok", "DidFail"), cookie, MtcCloud.json("MtcConfIdKey", confId));
                return Mtc.ZOK;
            }
            extra(conf).props.put("lock", lock ? "1" : "0");
            MtcCloud.post(name, cookie, MtcCloud.json("MtcConfIdKey", confId));
            MtcCloud.post("MtcConf2MessageReceivedNotification", 0, MtcCloud.json("ackId", "ack-" + MtcCloud.newId(),
                    "messageType", "lock", "MtcConfIdKey", conf.id,
                    "conference", MtcCloud.json("isConfLock", lock ? 1 : 0).toString()));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_Conf2MuteUsers(long cookie, int confId, boolean mute, String uris) {
        return MtcCloud.confMuteUsers(cookie, confId, mute, uris);
    }

    public static int Mtc_Conf2Query(long cookie, int state, int page, int count) {
        return MtcCloud.refuse("Mtc_Conf2Query");
    }

    public static int Mtc_Conf2QueryGoing(long cookie, String confNumber) {
        return MtcCloud.refuse("Mtc_Conf2QueryGoing");
    }

    public static int Mtc_Conf2QueryReserve(long cookie, String confUuid) {
        return MtcCloud.refuse("Mtc_Conf2QueryReserve");
    }

    public static int Mtc_Conf2Refresh(long cookie, long lastUpdateTime) {
        return MtcCloud.refuse("Mtc_Conf2Refresh");
    }

    public static int Mtc_Conf2Reserve(long cookie, String info) {
        return MtcCloud.confReserve(cookie, info);
    }

    public static int Mtc_Conf2SendBypassData(int confId, String type, String content) {
        return MtcCloud.refuse("Mtc_Conf2SendBypassData");
    }

    public static int Mtc_Conf2SendData(int confId, String toUri, String type, String content) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null) {
                return Mtc.ZFAILED;
            }
            extra(conf).texts.add(type + ":" + content);
            return Mtc.ZOK;
        }
    }

    public static int Mtc_Conf2SendText(int confId, String toUri, String content) {
        synchronized (MtcCloud.class) {
            return Mtc_Conf2SendData(confId, toUri, "text", content);
        }
    }

    public static int Mtc_Conf2SetExCfg(long cookie, int confId, String info) {
        return MtcCloud.refuse("Mtc_Conf2SetExCfg");
    }

    public static int Mtc_Conf2SetMemberProperty(long cookie, int confId, String uris, int type, boolean enable) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null || type < 1 || type > 3) {
                return Mtc.ZFAILED;
            }
            java.util.List<String> targets = uris(conf, uris);
            boolean chairman = MtcCloud.self.uri.equals(conf.creator);
            boolean ownHand = type == 3 && targets.size() == 1 && targets.get(0).equals(MtcCloud.self.uri);
            if (targets.isEmpty() || !(chairman || ownHand)) {
                return Mtc.ZFAILED;
            }
            Extra e = extra(conf);
            java.util.Set<String> set = type == 1 ? e.videoOff : type == 2 ? e.speakers : e.hands;
            org.json.JSONArray changed = new org.json.JSONArray();
            for (String uri : targets) {
                if (enable == (type != 1)) {
                    set.add(uri);
                } else {
                    set.remove(uri);
                }
                changed.put(member(conf, uri));
            }
            message(conf, type == 1 ? "roleStateChange" : type == 2 ? "changeRole" : "handsUp", changed);
            return Mtc.ZOK;
        }
    }

    public static int Mtc_Conf2SetProp(int confId, String name, String value) {
        synchronized (MtcCloud.class) {
            MtcCloud.Conf conf = joined(confId);
            if (conf == null || !MtcCloud.self.uri.equals(conf.creator)) {
                return Mtc.ZFAILED;
            }
            extra(conf).props.put(name, value);
            return Mtc.ZOK;
        }
    }

    public static int Mtc_Conf2SetRoleX(int confId, String uri, int mask, int value) {
        return MtcCloud.refuse("Mtc_Conf2SetRoleX");
    }

    public static int Mtc_Conf2SetScreenCapture(int confId, String captureId) {
        return MtcCloud.refuse("Mtc_Conf2SetScreenCapture");
    }

    public static int Mtc_Conf2SetScreenUser(int confId, String uri, String info) {
        return MtcCloud.refuse("Mtc_Conf2SetScreenUser");
    }

    public static int Mtc_Conf2StartCdn(int confId) {
        return MtcCloud.refuse("Mtc_Conf2StartCdn");
    }

    public static int Mtc_Conf2StopCdn(int confId) {
        return MtcCloud.refuse("Mtc_Conf2StopCdn");
    }

    public static int Mtc_ConfDeclineInviteX(long cookie, String confNumber) {
        return MtcCloud.refuse("Mtc_ConfDeclineInviteX");
    }

    public static int Mtc_ConfQueryById(long cookie, int type, String id) {
        return MtcCloud.refuse("Mtc_ConfQueryById");
    }
}
