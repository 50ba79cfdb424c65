package com.zenrimex.conference;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conference the client is in, as its events build it up: the local conference id, the
 * members and self, the join progress, the lock, screen, cdn and record state, and the requests
 * still waiting for their result.
 */
public class ConfEventInfo {

    private final int confId;
    private String creatorUri;
    private final SparseArray<PendingOp> pendings = new SparseArray<>();

    public String confUuid;
    public String confNumber;
    public String confParams;
    public String confMoreInfo;
    public String title;
    public String subject;
    public String creator;
    public String extra;
    public boolean video;

    public final List<ConfMember> members = new ArrayList<>();
    public ConfMember self;

    public boolean joinAcked;
    public boolean joinOkReceived;
    public boolean autoReminder;
    public boolean locked;
    public boolean localAudio;
    public boolean localVideo;
    public boolean defaultMuted;
    public int audioLevel;
    public String screenUserId = "";
    public int screenStatus;
    public String cdnUri;
    public int cdnStatus;
    public String recordParam;
    public int recordStatus;

    public ConfEventInfo(int confId) {
        this.confId = confId;
    }

    /**
     * A conference described by the server (a query or an invitation): conference is its JSON
     * text. It has no local conference id (0); unknown or malformed text leaves the fields unset.
     */
    public static ConfEventInfo fromConfId(String conference) {
        ConfEventInfo info = new ConfEventInfo(0);
        if (TextUtils.isEmpty(conference)) {
            return info;
        }
        try {
            JSONObject json = new JSONObject(conference);
            info.confUuid = json.optString("confUuid");
            info.confNumber = json.optString("confId");
            info.title = json.optString("title");
            info.subject = info.title;
            String creator = json.optString("createUserIdentity");
            if (!TextUtils.isEmpty(creator)) {
                info.creator = SdkCoreEngine.getInstance().getUserId(creator);
            }
            info.video = json.optInt("isConfOpenVideo") == 1;
            info.extra = json.optString("confExpand");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public int getConfId() {
        return confId;
    }

    public String getUid() {
        return confUuid;
    }

    public String getNumber() {
        return confNumber;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public String getCreator() {
        return creator;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getCreatorUri() {
        return creatorUri;
    }

    public void setCreatorUri(String creatorUri) {
        this.creatorUri = creatorUri;
    }

    public List<ConfMember> getMembers() {
        return members;
    }

    public ConfMember getSelf() {
        return self;
    }

    public ConfMember getSelfMember() {
        return self;
    }

    /** The member with this uri, or null. */
    public ConfMember findMember(String uri) {
        for (ConfMember member : members) {
            if (TextUtils.equals(member.getUri(), uri)) {
                return member;
            }
        }
        return null;
    }

    /** The member with this identity (the engine's form of the user), or null. */
    public ConfMember findMemberById(String identity) {
        for (ConfMember member : members) {
            if (TextUtils.equals(member.identity, identity)) {
                return member;
            }
        }
        return null;
    }

    public ConfMember getMember(String uri) {
        return findMember(uri);
    }

    /**
     * Adds the member; one with the same uri is updated in place, so records held elsewhere see
     * the new state and keep their local fields.
     */
    public void addMember(ConfMember member) {
        ConfMember old = findMember(member.getUri());
        if (old != null) {
            old.copyFrom(member);
        } else {
            members.add(member);
        }
    }

    /**
     * The request waiting under this operation id; create makes a new one when there is none,
     * remove takes it out of the waiting list.
     */
    public PendingOp findPending(int operationId, boolean create, boolean remove) {
        PendingOp op = pendings.get(operationId);
        if (op == null && create) {
            op = new PendingOp();
            pendings.put(operationId, op);
        }
        if (op != null && remove) {
            pendings.remove(operationId);
        }
        return op;
    }
}
