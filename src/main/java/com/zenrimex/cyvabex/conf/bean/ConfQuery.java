/*
 * Carries what a conference screen needs: number, subject, creator, video flag, password,
 * quick-join flag and an ordered participant list. The event constructor reads the extra JSON for
 * the video flag and orders participants so the chairman comes first and the local user right
 * after. It is a Parcelable; quickJoin is not parceled and reads back false.
 */
package com.zenrimex.cyvabex.conf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.zenrimex.conference.ConfEventInfo;
import com.zenrimex.conference.ConfMember;
import com.zenrimex.cyvabex.bean.ConfExtraInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;

import java.util.List;

public class ConfQuery implements Parcelable {

    private String confId;
    private String subject;
    private String creator;
    private boolean video;
    private String password;
    private boolean quickJoin;
    private List<ConfParticipant> participants = Lists.newArrayList();

    public ConfQuery() {
    }

    public ConfQuery(ConfEventInfo info, List<ConfMember> members) {
        this.confId = info.getConfNumber();
        this.subject = info.getSubject();
        this.creator = info.getCreator();
        // If the extra JSON yields no object, video keeps its default false.
        ConfExtraInfo extraInfo = GsonUtils.fromJson(info.getExtra(), ConfExtraInfo.class);
        if (extraInfo != null) {
            this.video = extraInfo.isVideo();
        }
        // i is the index after which the local user goes: -1 until a chairman is placed, then 0.
        // Trace [A, self, C chair]: [A], then self at 0 gives [self, A], then C at 0 gives [C,
        // self, A]. Trace [C chair, B, self]: [C], [C, B], then self at 1 gives [C, self, B]. A
        // local user who is chairman takes the chairman branch.
        int i = -1;
        for (ConfMember member : members) {
            ConfParticipant participant = ConfParticipant.fromMediaMember(member);
            if (participant.isChairman()) {
                participants.add(0, participant);
                i = 0;
            } else if (participant.isJtCamera()) {
                participants.add(i + 1, participant);
            } else {
                participants.add(participant);
            }
        }
    }

    public String getConfId() {
        return confId;
    }

    public String getSubject() {
        return subject;
    }

    public ConfQuery setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isVideo() {
        return video;
    }

    public List<ConfParticipant> getParticipants() {
        return participants;
    }

    public ConfQuery setVideo(boolean video) {
        this.video = video;
        return this;
    }

    /**
     * Whether the join comes straight from a pre-join screen, where camera and microphone were
     * already chosen.
     */
    public ConfQuery setQuickJoin(boolean quickJoin) {
        this.quickJoin = quickJoin;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ConfQuery setPassword(String password) {
        this.password = password;
        return this;
    }

    public static final Creator<ConfQuery> CREATOR = new Creator<ConfQuery>() {
        @Override
        public ConfQuery createFromParcel(Parcel source) {
            return new ConfQuery(source);
        }

        @Override
        public ConfQuery[] newArray(int size) {
            return new ConfQuery[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; participants lose their media members in
        // transit because ConfParticipant does not parcel them.
        dest.writeString(this.confId);
        dest.writeString(this.subject);
        dest.writeString(this.creator);
        dest.writeByte(this.video ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.participants);
        dest.writeString(this.password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ConfQuery(Parcel in) {
        this.confId = in.readString();
        this.subject = in.readString();
        this.creator = in.readString();
        this.video = in.readByte() != 0;
        this.participants = in.createTypedArrayList(ConfParticipant.CREATOR);
        this.password = in.readString();
    }
}
