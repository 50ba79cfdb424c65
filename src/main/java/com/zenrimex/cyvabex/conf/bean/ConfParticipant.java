/*
 * Holds one conference participant's identity, picture URLs and call flags as a mutable bean whose
 * setters return the instance for chaining. Static factories build it from a media ConfMember,
 * from a Realm friend or group-member record layered over that media member, from a ServerMember,
 * for the local profile, or as the everyone entry. setVideo derives renderId from the video flag,
 * the local-user flag and the media member, so those must be set before it is called. Equality
 * depends only on uid, and parceling carries every field except index and mediaMember.
 */
package com.zenrimex.cyvabex.conf.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.conference.ConfMember;

import io.realm.Realm;

public class ConfParticipant implements Parcelable {
    private String uid;
    private String displayName;
    private String thumbnailUrl;
    private String avatarUrl;
    // Chairman of the conference or not
    private boolean isChairman = false;
    // Joined the conference yet or not
    private boolean isJoined = false;
    // Status of video tunnel
    private boolean isVideo = false;
    // Status of audio tunnel
    private boolean isAudio = true;
    // User take mute action
    private boolean isMute = false;
    // User is speaking
    private boolean isSpeaking = false;
    // Local user, rendered through the JtCamera@ id
    private boolean isJtCamera = false;
    // ID to use in render logic
    // - ConfMember#account is used by default
    // - JtCamera@ is used for the local user
    private String renderId;
    private int pictureSize = 0;
    private int index;
    // Media member this participant was built from
    private ConfMember mediaMember;
    // Hand raised to ask to speak
    private boolean isHandUp = false;
    // Playback volume of this participant's sound
    private int volume;

    /**
     * Private, so outside code gets instances through create() and the factories that call it.
     */
    private ConfParticipant() {
    }

    public String getUid() {
        return uid;
    }

    public ConfParticipant setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ConfParticipant setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public ConfParticipant setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public ConfParticipant setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public boolean isChairman() {
        return isChairman;
    }

    public ConfParticipant setChairman(boolean chairman) {
        isChairman = chairman;
        return this;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public ConfParticipant setJoined(boolean joined) {
        isJoined = joined;
        return this;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public ConfParticipant setVideo(boolean video) {
        isVideo = video;
        // renderId is computed now from isJtCamera and mediaMember, and changing either later does
        // not update it until setVideo runs again. Video off gives null, the local user gives the
        // fixed camera id, and anyone else gives the media account, or null when there is no media
        // member.
        if (!isVideo) {
            renderId = null;
        } else if (isJtCamera()) {
            renderId = "JtCamera@";
        } else {
            renderId = mediaMember == null ? null : mediaMember.getAccount();
        }
        return this;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public ConfParticipant setAudio(boolean audio) {
        isAudio = audio;
        return this;
    }

    public boolean isMute() {
        return isMute;
    }

    public ConfParticipant setMute(boolean mute) {
        isMute = mute;
        return this;
    }

    /**
     * True when the user muted or the audio tunnel is off; e.g. isMute false with isAudio false
     * still counts as silent.
     */
    public boolean isSilent() {
        return isMute || !isAudio;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public ConfParticipant setSpeaking(boolean speaking) {
        isSpeaking = speaking;
        return this;
    }

    public boolean isJtCamera() {
        return isJtCamera;
    }

    public ConfParticipant setJtCamera(boolean jtCamera) {
        isJtCamera = jtCamera;
        return this;
    }

    public String getRenderId() {
        return renderId;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public ConfParticipant setPictureSize(int pictureSize) {
        this.pictureSize = pictureSize;
        return this;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in a chain; index is not
     * parceled and reads back as 0.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public ConfParticipant setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    public boolean isHandUp() {
        return isHandUp;
    }

    public ConfParticipant setHandUp(boolean handUp) {
        isHandUp = handUp;
        return this;
    }

    public ConfMember getMediaMember() {
        return mediaMember;
    }

    public ConfParticipant setMediaMember(ConfMember mediaMember) {
        this.mediaMember = mediaMember;
        return this;
    }

    @Override
    public String toString() {
        return "ConfParticipant{" +
                "uid='" + uid + '\'' +
                ", displayName='" + displayName + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", isChairman=" + isChairman +
                ", isJoined=" + isJoined +
                ", isVideo=" + isVideo +
                ", isAudio=" + isAudio +
                ", isMute=" + isMute +
                ", isSpeaking=" + isSpeaking +
                ", renderId='" + renderId + '\'' +
                ", pictureSize=" + pictureSize +
                '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparison uses uid alone, so two entries for the same user with different flags are
        // equal; TextUtils.equals also treats two null uids as equal.
        if (o == null || getClass() != o.getClass()) return false;
        ConfParticipant that = (ConfParticipant) o;
        return TextUtils.equals(uid, that.uid);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only uid; a null uid hashes to 31.
        int result = uid == null ? 0 : uid.hashCode();
        return 31 + result;
    }

    /**
     * Starts from the media member's data, then overwrites the picture URLs and, when the stored
     * name is non-empty, the display name. An empty groupId looks up a ServerFriend whose uid is
     * the member URI; otherwise it looks up the ServerMember keyed by the group id joined with
     * that URI. If no record is found, the media-only participant comes back with null picture
     * URLs.
     */
    public static ConfParticipant fromRealm(Realm realm, String groupId, ConfMember mediaMember) {
        ConfParticipant confMember = fromMediaMember(mediaMember);
        if (TextUtils.isEmpty(groupId)) {
            ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", mediaMember.getUri()).findFirst();
            if (friend != null) {
                confMember.setThumbnailUrl(friend.getThumbnailUrl())
                        .setAvatarUrl(friend.getAvatarUrl())
                        .setDisplayName(TextUtils.isEmpty(friend.getDisplayName()) ? confMember.getDisplayName() : friend.getDisplayName());
            }
        } else {
            ServerMember member = realm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, mediaMember.getUri())).findFirst();
            if (member != null) {
                // Group records supply the thumbnail from the plain avatar and the full avatar
                // from the HD one.
                confMember.setThumbnailUrl(member.getAvatarUrl())
                        .setAvatarUrl(member.getHdAvatarUrl())
                        .setDisplayName(TextUtils.isEmpty(member.getDisplayName()) ? confMember.getDisplayName() : member.getDisplayName());
            }
        }
        return confMember;
    }

    public static ConfParticipant fromMediaMember(ConfMember member) {
        // Speaking is set when the rank bucket passes isGroup, e.g. bucket 2 gives true and 1
        // gives false. setMediaMember and setJtCamera run before setVideo below so renderId can be
        // derived.
        ConfParticipant participant = ConfParticipant.create()
                .setUid(member.getUri())
                .setDisplayName(member.getName())
                .setMediaMember(member)
                .setChairman(member.isChairman())
                .setMute(member.isMuted())
                .setSpeaking(isGroup(member.getRankBucket()))
                .setJoined(member.isJoined())
                .setJtCamera(TextUtils.equals(ProfileManager.getInstance().getUid(), member.getUri()));
        // A local user who has not joined keeps the defaults, video off and audio on, with
        // renderId null; every other case copies the media flags, e.g. a remote member with video
        // on gets its account as renderId.
        if (participant.isJoined() || !participant.isJtCamera()) {
            participant.setVideo(member.isVideo())
                    .setAudio(member.isAudio());
        }
        return participant;
    }

    public static ConfParticipant fromServerMember(ServerMember member) {
        // No media member is attached, so video stays off and renderId null; isJtCamera marks the
        // entry whose uid equals the signed-in profile uid.
        return ConfParticipant.create()
                .setUid(member.getUid())
                .setDisplayName(member.getDisplayName())
                .setThumbnailUrl(member.getAvatarUrl())
                .setAvatarUrl(member.getHdAvatarUrl())
                .setJtCamera(TextUtils.equals(ProfileManager.getInstance().getUid(), member.getUid()));
    }

    public static ConfParticipant createSelf() {
        // isJtCamera is set but video is not, so renderId stays null until setVideo(true) gives it
        // the camera id.
        return create().setUid(ProfileManager.getInstance().getUid())
                .setDisplayName(ProfileManager.getInstance().getDisplayName())
                .setThumbnailUrl(ProfileManager.getInstance().getThumbnailUrl())
                .setAvatarUrl(ProfileManager.getInstance().getHdAvatarUrl())
                .setJtCamera(true);
    }

    /**
     * The entry that stands for all participants, uid "-1".
     */
    public static ConfParticipant createEveryone() {
        // Because equality is by uid, every everyone entry equals every other one.
        return create().setUid("-1")
                .setDisplayName(App.getInstance().getString(R.string.Everyone));
    }

    public static ConfParticipant create() {
        return new ConfParticipant();
    }

    public static boolean isGroup(int state) {
        // True for any value above 1; 1, 0 and negatives give false.
        return state > 1;
    }

    public static final Creator<ConfParticipant> CREATOR = new Creator<ConfParticipant>() {
        @Override
        public ConfParticipant createFromParcel(Parcel source) {
            return new ConfParticipant(source);
        }

        @Override
        public ConfParticipant[] newArray(int size) {
            return new ConfParticipant[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order field for field; a new field
        // has to go in the same place in both.
        dest.writeString(this.uid);
        dest.writeString(this.displayName);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.avatarUrl);
        dest.writeByte(this.isChairman ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isJoined ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAudio ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMute ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSpeaking ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isJtCamera ? (byte) 1 : (byte) 0);
        dest.writeString(this.renderId);
        dest.writeInt(this.pictureSize);
        dest.writeByte(this.isHandUp ? (byte) 1 : (byte) 0);
        dest.writeInt(this.volume);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mediaMember and index are not read, so they come back null and 0, and a later setVideo(true)
     * on a non-local entry yields a null renderId.
     */
    protected ConfParticipant(Parcel in) {
        this.uid = in.readString();
        this.displayName = in.readString();
        this.thumbnailUrl = in.readString();
        this.avatarUrl = in.readString();
        this.isChairman = in.readByte() != 0;
        this.isJoined = in.readByte() != 0;
        this.isVideo = in.readByte() != 0;
        this.isAudio = in.readByte() != 0;
        this.isMute = in.readByte() != 0;
        this.isSpeaking = in.readByte() != 0;
        this.isJtCamera = in.readByte() != 0;
        this.renderId = in.readString();
        this.pictureSize = in.readInt();
        this.isHandUp = in.readByte() != 0;
        this.volume = in.readInt();
    }
}
