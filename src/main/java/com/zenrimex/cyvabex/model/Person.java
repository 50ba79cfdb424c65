package com.zenrimex.cyvabex.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallRecord;
import com.zenrimex.cyvabex.calllog.CallRecordUtils;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationUtils;
import com.zenrimex.cyvabex.chat.ChatMember;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.Friend;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.Realm;

/**
 * Person snapshot for display and for passing between components as a Parcelable. Expiry dates
 * stay 0 when a factory doesn't set them.
 */
public class Person implements Parcelable {

    /**
     * One shared, mutable instance: calling its setters changes it for every holder.
     */
    public static Person EMPTY = new Person();

    private String uri;
    private String uid;
    private String avatarSmall;
    private String avatarLarge;
    private String displayName;
    private String phone;
    private String cyvaBexId;
    private long premiumDate;
    private long familyDate;
    private long plusDate;
    private boolean self;
    private Bitmap avatar;
    private int type;
    private String note;

    private boolean blocked;//是否被屏蔽
    private boolean friend;//是否是好友

    public Person() {
    }

    public static Person fromRealm(Realm realm, String uid) {
        // No name or avatars are given, so the friend's name is used when a friend is found.
        return fromRealmWithDetails(realm, uid, null, null, null);
    }

    public static Person fromRealmWithDetails(Realm realm, String uid, String displayName,
                                           String avatarSmall, String avatarLarge) {
        // An explicit non-empty displayName is kept over the friend's. When no friend comes back,
        // only uid and displayName are set and the dates stay 0.
        Person person = new Person();
        person.setUid(uid);
        person.setDisplayName(displayName);
        ServerFriend friend = BuddyRelationSync.findOrCreateFriend(realm, uid, null, false,
                displayName, avatarSmall, avatarLarge);
        if (friend != null) {
            if (TextUtils.isEmpty(displayName)) {
                person.setDisplayName(friend.getDisplayName());
            }
            person.setAvatarSmall(friend.getThumbnailUrl());

            person.setFamilyDate(VipManager.getPlusExpireTime(friend));
            person.setPremiumDate(VipManager.getPremiumExpireTime(friend));
            person.setPlusDate(VipManager.getVipExpireTime(friend));
        }

        return person;
    }

    public static Person fromIds(String uri, String uid, String displayName) {
        return fromIdsAndAvatars(uri, uid, displayName, null, null);
    }

    public static Person fromIdsAndAvatars(String uri, String uid, String displayName,
                                           String avatarSmall, String avatarLarge) {
        return fromIdsAndAvatarsWithPhone(uri, uid, displayName, avatarSmall, avatarLarge, null);
    }

    public static Person fromIdsAndAvatarsWithPhone(String uri, String uid, String displayName,
                                                    String avatarSmall, String avatarLarge, String phone) {

        return create(uri, uid, displayName, avatarSmall, avatarLarge, phone, null);
    }

    public static Person create(String uri, String uid, String displayName,
                                 String avatarSmall, String avatarLarge, String phone, String cyvaBexId) {
        // Sets only the identity, avatar and phone fields. Dates, flags, type and note keep their
        // defaults.
        Person person = new Person();
        person.uri = uri;
        person.uid = uid;
        person.displayName = displayName;
        person.avatarSmall = avatarSmall;
        person.avatarLarge = avatarLarge;
        person.phone = phone;
        person.cyvaBexId = cyvaBexId;
        return person;
    }

    public static Person copyOf(Person person) {
        // The copy carries friend, premium date and plus date on top of the create fields.
        // familyDate, self, type, blocked, note and the avatar bitmap are not carried over.
        return create(person.getUri(), person.getUid(), person.getDisplayName(),
                person.getAvatarSmall(), person.getAvatarLarge(), person.getPhone(),
                person.getCyvaBexId()).setFriend(person.isFriend()).setPremiumDate(person.getPremiumDate())
                .setPlusDate(person.getPlusDate());
    }

    public static Person fromCallLog(CallLog callLog) {
        return fromIds(callLog.getUri(), callLog.getUid(), callLog.getName());
    }

    public static Person fromCallRecord(Conversation conversation) {
        return fromIdsAndAvatars(
                conversation.getUri(),
                conversation.getUid(),
                ConversationUtils.getDisplayName(conversation),
                conversation.getServerFriendName(),
                conversation.getServerFriendUid())
                .setFamilyDate(VipManager.getPlusExpireTime(conversation))
                .setPremiumDate(VipManager.getPremiumExpireTime(conversation))
                .setPlusDate(VipManager.getVipExpireTime(conversation));
    }

    public static Person fromCallItem(CallRecord callItem) {
        return fromIdsAndAvatars(
                callItem.getUri(),
                callItem.getUid(),
                CallRecordUtils.getDisplayName(callItem),
                callItem.getAvatarSmall(),
                callItem.getAvatarLarge())
                .setFamilyDate(VipManager.getPlusExpireTime(callItem))
                .setPremiumDate(VipManager.getPremiumExpireTime(callItem))
                .setPlusDate(VipManager.getVipExpireTime(callItem));
    }

    public static Person fromContactRecord(ContactRecord record) {
        return fromIdsAndAvatars(record.getPhoneKey(), record.getDisplayId(), record.getName(),
                record.getServerFriendAvatar(), record.getServerFriendDetail())
                .setFamilyDate(VipManager.getPlusExpireTime(record))
                .setPremiumDate(VipManager.getPremiumExpireTime(record))
                .setPlusDate(VipManager.getVipExpireTime(record));
    }

    public static Person fromChatMember(ChatMember member) {
        return fromIdsAndAvatars(member.getUri(), member.getUid(), member.getDisplayName(),
                member.getAvatarSmallUrl(), member.getAvatarLargeUrl())
                .setFamilyDate(VipManager.getPlusExpireTime(member))
                .setPremiumDate(VipManager.getPremiumExpireTime(member))
                .setPlusDate(VipManager.getVipExpireTime(member));
    }

    public static Person fromFriend(Friend f) {
        return fromIdsAndAvatars(f.getUri(), f.getResolvedUid(), f.getDisplayName(),
                f.getServerDisplay(), f.getServerAvatar())
                .setFamilyDate(VipManager.getPlusExpireTime(f))
                .setPremiumDate(VipManager.getPremiumExpireTime(f))
                .setPlusDate(VipManager.getVipExpireTime(f));
    }

    public static Person fromServerFriend(ServerFriend f) {
        return fromIdsAndAvatars(f.getDisplayId(), f.getUid(), f.getDisplayName(),
                f.getThumbnailUrl(), f.getAvatarUrl())
                .setFamilyDate(VipManager.getPlusExpireTime(f))
                .setPremiumDate(VipManager.getPremiumExpireTime(f))
                .setPlusDate(VipManager.getVipExpireTime(f));
    }

    public static Person fromServerMember(ServerMember m) {
        // Server members have no uri here, so it stays null.
        return fromIdsAndAvatars((String) null, m.getUid(), m.getDisplayName(), m.getAvatarUrl(),
                m.getBackgroundUrl()).setFamilyDate(VipManager.getPlusExpireTime(m))
                .setPremiumDate(VipManager.getPremiumExpireTime(m))
                .setPlusDate(VipManager.getVipExpireTime(m));
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Person setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCyvaBexId() {
        return cyvaBexId;
    }

    public long getFamilyDate() {
        return familyDate;
    }

    public Person setFamilyDate(long familyDate) {
        this.familyDate = familyDate;
        return this;
    }

    public long getPremiumDate() {
        return premiumDate;
    }

    public Person setPremiumDate(long premiumDate) {
        this.premiumDate = premiumDate;
        return this;
    }

    public long getPlusDate() {
        return plusDate;
    }

    public Person setPlusDate(long plusDate) {
        this.plusDate = plusDate;
        return this;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public Person setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
        return this;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public Person setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
        return this;
    }

    public boolean isSelf() {
        return self;
    }

    public Person setSelf(boolean self) {
        this.self = self;
        return this;
    }

    public Bitmap getAvatar(){
        return avatar;
    }

    public void setAvatar(Bitmap avatar){
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFriend() {
        return friend;
    }

    public Person setFriend(boolean friend) {
        this.friend = friend;
        return this;
    }

    public String getNote() {
        return note;
    }

    public Person setNote(String note) {
        this.note = note;
        return this;
    }

    public boolean isCurrentUser() {
        // An empty uid never counts as the current user, even when the profile uid is empty too.
        return !TextUtils.isEmpty(uid) && uid.equals(ProfileManager.getInstance().getUid());
    }

    public boolean isGroupUid() {
        return UserIdUtils.isUid(uid);
    }

    public boolean isAnonymousUid() {
        return UserIdUtils.isGroupId(uid);
    }

    public boolean isPhoneUid() {
        // A null or empty uid is never a phone uid.
        return !TextUtils.isEmpty(uid) && UserIdUtils.isSystemUid(uid);
    }

    public static Person forCurrentUser() {

        // Snapshot of the profile at call time, so later profile changes don't reach it. It is
        // flagged self and has no large avatar.
        ProfileManager profileManager = ProfileManager.getInstance();

        Person person = new Person();
        person.setUid(profileManager.getUid());
        person.setDisplayName(profileManager.getDisplayName());
        person.setAvatarSmall(profileManager.getThumbnailUrl());
        person.setSelf(true);
        return person;
    }

    @Override
    public String toString() {
        // Leaves out self, type, blocked, note and the avatar bitmap.
        return "Person{" +
                "uri='" + uri + '\'' +
                ", uid='" + uid + '\'' +
                ", displayName='" + displayName + '\'' +
                ", avatarSmall='" + avatarSmall + '\'' +
                ", avatarLarge='" + avatarLarge + '\'' +
                ", phone='" + phone + '\'' +
                ", cyvaBexId='" + cyvaBexId + '\'' +
                ", familyDate=" + familyDate +
                ", premiumDate=" + premiumDate +
                ", plusDate=" + plusDate +
                ", isFriend=" + friend +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly, so a new field goes at the same
        // position in both. The avatar bitmap is not written, so a parcelled copy has a null
        // avatar.
        dest.writeString(this.uri);
        dest.writeString(this.uid);
        dest.writeString(this.displayName);
        dest.writeString(this.avatarSmall);
        dest.writeString(this.avatarLarge);
        dest.writeString(this.phone);
        dest.writeString(this.cyvaBexId);

        dest.writeLong(this.familyDate);
        dest.writeLong(this.premiumDate);
        dest.writeLong(this.plusDate);

        // Booleans go as single bytes, and any non-zero byte reads back as true.
        dest.writeByte(this.self ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.friend ? (byte) 1 : (byte) 0);
        dest.writeString(this.note);
    }

    protected Person(Parcel in) {
        // Reads in the same order that writeToParcel writes.
        this.uri = in.readString();
        this.uid = in.readString();
        this.displayName = in.readString();
        this.avatarSmall = in.readString();
        this.avatarLarge = in.readString();
        this.phone = in.readString();
        this.cyvaBexId = in.readString();

        this.familyDate = in.readLong();
        this.premiumDate = in.readLong();
        this.plusDate = in.readLong();

        this.self = in.readByte() != 0;
        this.type = in.readInt();
        this.blocked = in.readByte() != 0;
        this.friend = in.readByte() != 0;
        this.note = in.readString();
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
