/*
 * Represents one conference participant, parsed from a JSON member list and later updated in
 * place. parseList turns a JSON array into members and derives audio and video from bits of the
 * state field. copyFrom overwrites an existing member with fresh values, and diffFrom compares the
 * state bits of two snapshots. Equality and hashing use only uri, so members are matched across
 * list refreshes by uri alone.
 */
package com.zenrimex.conference;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfMember implements MtcConf2Constants, Cloneable {
    String uri;
    String identity;
    String name;
    String expand;
    String account;
    boolean joined;
    boolean chairman;
    boolean muted;
    int role;
    int state;
    boolean audio;
    boolean video;
    boolean focus;
    boolean handsUp;
    boolean sharing;
    int level;
    boolean enabled = true;
    boolean pinned;
    /**
     * Neither parseList nor copyFrom touches maxRank or rank; getRankBucket derives its bucket
     * from rank.
     */
    int maxRank = 3;
    int rank = 0;
    int memberRole;

    ConfMember() {

    }

    /**
     * uri is the identity passed through the core engine's getUserId, and account starts out equal
     * to the raw identity.
     */
    protected ConfMember(String identity) {
        this.identity = identity;
        this.uri = SdkCoreEngine.getInstance().getUserId(identity);
        this.account = identity;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isChairman() {
        return chairman;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public int getRank() {
        return rank;
    }

    public int getRankBucket() {
        return bucketOf(rank);
    }

    public int getMemberRole() {
        return memberRole;
    }
    public int getRole(){
        return role;
    }
    /**
     * Two members are equal when the other has a uri and it matches this uri; a member whose uri
     * is null equals nothing but itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConfMember other = (ConfMember) obj;
        if (other.getUri() == null) {
            return false;
        }
        if (other.uri.equals(uri))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * state is read as a bit set: 8 for audio, 4 for video and 2 for mute. For example, state 10
     * (8 + 2) gives audio on, video off and the mute bit set.
     */
    private boolean hasAudioBit() {
        return (state & 8) > 0;
    }

    private boolean hasVideoBit() {
        return (state & 4) > 0;
    }

    private boolean hasMuteBit() {
        return (state & 2) > 0;
    }

    public static class MemberDiff {
        public boolean identityChanged;
        public boolean chairmanChanged;
        public boolean joinedChanged;
        public boolean muteChanged;
        public boolean audioChanged;
        public boolean videoChanged;
    }

    /**
     * Compares only the mute, audio and video bits of state, and only when this uri ends with the
     * old member's uri; otherwise every flag stays false.
     */
    MemberDiff diffFrom(ConfMember old) {
        MemberDiff diff = new MemberDiff();
        if (uri.endsWith(old.getUri())) {
            diff.muteChanged = (hasMuteBit() != old.hasMuteBit());
            diff.audioChanged = (hasAudioBit() != old.hasAudioBit());
            diff.videoChanged = (hasVideoBit() != old.hasVideoBit());
        }

        return diff;
    }

    /**
     * Copies every field except uri, identity, sharing, level, enabled, pinned, maxRank and rank,
     * so those values survive a refresh from server data.
     */
    void copyFrom(ConfMember other) {

        this.name = other.name;
        this.expand = other.expand;
        this.account = other.account;
        this.joined = other.joined;
        this.chairman = other.chairman;
        this.muted = other.muted;
        this.role = other.role;
        this.state = other.state;
        this.audio = other.audio;
        this.video = other.video;
        this.focus = other.focus;
        this.handsUp = other.handsUp;
        this.memberRole = other.getMemberRole();
    }

    /**
     * Returns null for an empty string or malformed JSON and an empty list for an empty array.
     * muted comes from isMemberMute, not from the state mute bit, while audio and video come from
     * state.
     */
    static List<ConfMember> parseList(String membersStr) {
        if (TextUtils.isEmpty(membersStr)) {
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(membersStr);
            List<ConfMember> members = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject confmember = jsonArray.getJSONObject(i);
                ConfMember confMember = new ConfMember();
                confMember.identity = confmember.optString("userIdentity");
                confMember.uri = SdkCoreEngine.getInstance().getUserId(confMember.identity);
                confMember.name = confmember.optString("memberName");
                confMember.expand = confmember.optString("memberExpand");
                confMember.account = confMember.identity;
                confMember.joined = confmember.optInt("isJoined") == 1;
                confMember.chairman = confmember.optInt("isChairman") == 1;
                confMember.muted = confmember.optInt("isMemberMute") == 1;
                confMember.focus = confmember.optInt("isFocus") == 1;
                confMember.handsUp = confmember.optInt("isHandsUp") == 1;
                confMember.role = confmember.optInt("role");
                confMember.state = confmember.optInt("state");
                confMember.audio = confMember.hasAudioBit();
                confMember.video = confMember.hasVideoBit();
                confMember.memberRole = confmember.optInt("memberRole");
                members.add(confMember);
            }

            return members;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Ranks 0 and 1 map to themselves, 2 to 30 give 2, 31 to 60 give 3, and anything else,
     * including negative ranks, gives 4. For example, rank 45 falls in bucket 3.
     */
    int bucketOf(int rank) {
        if (rank == 0)
            return 0;
        else if (rank == 1)
            return 1;
        else if (rank > 1 && rank <= 30)
            return 2;
        else if (rank > 30 && rank <= 60)
            return 3;
        else
            return 4;
    }
}
