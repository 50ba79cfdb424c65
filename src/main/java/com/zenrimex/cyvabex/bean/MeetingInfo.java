/*
 * Describes a group call event: the camera state, an update type and the members, any of whom can
 * be flagged as sender. getText turns the event into a display line; it reads strings from the App
 * resources and compares members against the ProfileManager uid, so both singletons must be ready
 * before it is called. The sender lookup and the participation check each scan the member list in
 * order and treat a null list as empty.
 */
package com.zenrimex.cyvabex.bean;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.ProGuardImpl;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.cyvabex.R;

import java.util.List;

public class MeetingInfo extends ProGuardImpl {

    /**
     * These values are compared against GroupUpdateType in getText, and only start and dismiss
     * produce text.
     */
    public final static int UPDATE_TYPE_MEETING_START = 100;
    public final static int UPDATE_TYPE_MEETING_DISMISS = 101;
    public final static int UPDATE_TYPE_MEETING_UPDATE = 102;

    boolean CameraOn;
    int GroupUpdateType;
    List<MeetingMember> Members;

    public String getText() {
        Resources res = App.getInstance().getResources();
        switch (getGroupUpdateType()) {
            case UPDATE_TYPE_MEETING_START:
                MeetingMember sender = getSenderMeetingMember();
                if (sender != null) {
                    // Example: with signed-in uid u1 and members u2 (sender) and u1, the result is
                    // the invite line with u2's name; if u1 is the sender, or is not a member, the
                    // started line is used.
                    if (isMemberParticipated(ProfileManager.getInstance().getUid()) && !TextUtils.equals(sender.getUid(), ProfileManager.getInstance().getUid())) {
                        return res.getString(R.string.Somebody_invites_you_to_voice_call_format, sender.getDisplayName());
                    } else {
                        return res.getString(R.string.has_started_a_group_call_format, sender.getDisplayName());
                    }
                }
                // A start event with no flagged sender yields an empty string.
                return "";
            case UPDATE_TYPE_MEETING_DISMISS:
                return res.getString(R.string.Group_call_ended);
            // Update type 102 and any unknown value fall through to the empty string.
            default:
                break;
        }
        return "";
    }

    /**
     * Returns the first member flagged as sender; any later flagged members are ignored.
     */
    public MeetingMember getSenderMeetingMember() {
        if (Members == null) return null;
        for (MeetingMember member : Members) {
            if (member.isSender()) {
                return member;
            }
        }
        return null;
    }

    public int getGroupUpdateType() {
        return GroupUpdateType;
    }

    public void setGroupUpdateType(int groupUpdateType) {
        GroupUpdateType = groupUpdateType;
    }

    public List<MeetingMember> getMembers() {
        return Members;
    }

    public void setMembers(List<MeetingMember> members) {
        Members = members;
    }

    public boolean isCameraOn() {
        return CameraOn;
    }

    public void setCameraOn(boolean cameraOn) {
        CameraOn = cameraOn;
    }

    public boolean isMemberParticipated(String uid) {
        if (Members == null) return false;
        for (MeetingMember member : Members) {
            if (TextUtils.equals(member.getUid(), uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same scan as getSenderMeetingMember but returns the name, which is still null if
     * the sender has none; only a missing list or a missing sender yields "".
     */
    public String getSenderName() {
        if (Members == null) return "";
        for (MeetingMember member : Members) {
            if (member.isSender()) {
                return member.getDisplayName();
            }
        }
        return "";
    }

    public static class MeetingMember extends ProGuardImpl {
        String Uid;
        String DisplayName;
        boolean IsSender;

        public String getUid() {
            return Uid;
        }

        public void setUid(String uid) {
            Uid = uid;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }

        public boolean isSender() {
            return IsSender;
        }

        public void setSender(boolean sender) {
            IsSender = sender;
        }
    }
}
