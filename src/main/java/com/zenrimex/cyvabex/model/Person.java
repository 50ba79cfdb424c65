/*
 * Carries the identity and display data of one person, contact or group and is passed between
 * components as a Parcelable. Static factories map each source record onto one chain: fromIds,
 * fromIdsAndAvatars, fromIdsAndAvatarsWithPhone and then create. Most of them then copy three
 * membership expiry dates. Most setters return this so calls can be chained. writeToParcel and the
 * Parcel constructor must list the same fields in the same order.
 */
package com.zenrimex.cyvabex.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallRecord;
import com.zenrimex.cyvabex.calllog.CallRecordUtils;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.plus.VipManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RecommendContact;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.Realm;

public class Person implements Parcelable {

    /**
     * Shared blank instance with every field at its default value.
     */
    public static Person EMPTY = new Person();

    /**
     * Depends on the source: the display id for server friends, the phone key for contact records,
     * the normalized phone for address-book contacts, and null for group members.
     */
    private String uri;
    private String uid;
    private String avatarSmall;
    private String avatarLarge;
    private String displayName;
    private String phone;
    private String cyvaBexId;
    /**
     * Each factory that sets dates fills familyDate from getPlusExpireTime, premiumDate from
     * getPremiumExpireTime and plusDate from getVipExpireTime.
     */
    private long premiumDate;
    private long familyDate;
    private long plusDate;
    private boolean self;
    /**
     * Not parceled, so a Person rebuilt from a Parcel has no bitmap.
     */
    private Bitmap avatar;
    private int type;
    private String note;
    private String source;
    private String platform;
    private String currentPage;
    private String previousPage;
    // Set when the card is opened from a group: the group's name and description.
    private String nickname;
    private String desc;

    private boolean blocked;//是否被屏蔽
    private boolean friend;//是否是好友
    // Mutual friend count; none of the factories has one, so it stays 0.
    private int mutualNumber;

    // Card-only fields: caller extras (arg_from, arg_group_name, arg_group_member_name), the
    // group nickname, the relation and presence copied from the stored friend, and decorations.
    private java.util.HashMap<String, Object> userInfo = new java.util.HashMap<>();
    private String groupNickname;
    private int relationType;
    private String relationship;
    private String outPhone;
    private int onlineState;
    private long lastOnlineTime;
    private String avatarBadge;
    private String avatarFrame;
    private String avatarPendant;
    private String avatarMask;
    private boolean restricted;

    public Person() {
    }

    /**
     * Passes no name or avatars, so the name, thumbnail and dates all come from the friend record.
     */
    public static Person fromRealm(Realm realm, String uid) {
        return fromRealmWithDetails(realm, uid, null, null, null);
    }

    public static Person fromRealmWithDetails(Realm realm, String uid, String displayName,
                                           String avatarSmall, String avatarLarge) {
        Person person = new Person();
        person.setUid(uid);
        person.setDisplayName(displayName);
        // The name and avatars go to the lookup as hints only. The Person takes its thumbnail and
        // dates from the returned friend, and its avatarLarge stays null.
        ServerFriend friend = BuddyRelationSync.findOrCreateFriend(realm, uid, null, false,
                displayName, avatarSmall, avatarLarge);
        if (friend != null) {
            // A name given by the caller wins over the friend's.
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

        // Every factory chain ends here; cyvaBexId is null unless create is called directly with
        // one.
        return create(uri, uid, displayName, avatarSmall, avatarLarge, phone, null);
    }

    public static Person create(String uri, String uid, String displayName,
                                 String avatarSmall, String avatarLarge, String phone, String cyvaBexId) {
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

    /**
     * Copies the identity, avatars, phone, id, friend flag and the premium and plus dates.
     * familyDate, self, type, blocked, note, source, page names, userInfo and the card fields come
     * back at their defaults.
     */
    public static Person copyOf(Person person) {
        return create(person.getUri(), person.getUid(), person.getDisplayName(),
                person.getAvatarSmall(), person.getAvatarLarge(), person.getPhone(),
                person.getCyvaBexId()).setFriend(person.isFriend()).setPremiumDate(person.getPremiumDate())
                .setPlusDate(person.getPlusDate());
    }

    public static Person fromCallLog(CallLog callLog) {
        // Only uri, uid and name are set; the avatars and dates stay empty.
        return fromIds(callLog.getUri(), callLog.getUid(), callLog.getName());
    }

    public static Person fromCallRecord(Conversation conversation) {
        // The name comes from ConversationManager rather than straight from the conversation.
        return fromIdsAndAvatars(
                conversation.getUri(),
                conversation.getUid(),
                ConversationManager.getDisplayName(conversation),
                conversation.getAvatarSmall(),
                conversation.getAvatarLarge())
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
        // The phone key becomes the uri, the display id the uid, and the record's value the phone.
        return fromIdsAndAvatarsWithPhone(record.getPhoneKey(), record.getDisplayId(), record.getName(),
                record.getServerFriendAvatar(), record.getServerFriendDetail(), record.getValue())
                .setFamilyDate(VipManager.getPlusExpireTime(record))
                .setPremiumDate(VipManager.getPremiumExpireTime(record))
                .setPlusDate(VipManager.getVipExpireTime(record));
    }

    public static Person fromChatMember(RecommendContact member) {
        return fromIdsAndAvatars(member.getUri(), member.getUid(), member.getDisplayName(),
                member.getAvatarSmallUrl(), member.getAvatarLargeUrl())
                .setFamilyDate(VipManager.getPlusExpireTime(member))
                .setPremiumDate(VipManager.getPremiumExpireTime(member))
                .setPlusDate(VipManager.getVipExpireTime(member));
    }

    public static Person fromFriend(FacebookFriend f) {
        // The resolved uid is used; getServerDisplay fills avatarSmall and getServerAvatar fills
        // avatarLarge.
        return fromIdsAndAvatars(f.getUri(), f.getResolvedUid(), f.getDisplayName(),
                f.getServerDisplay(), f.getServerAvatar())
                .setFamilyDate(VipManager.getPlusExpireTime(f))
                .setPremiumDate(VipManager.getPremiumExpireTime(f))
                .setPlusDate(VipManager.getVipExpireTime(f));
    }

    public static Person fromFriend(ServerFriend f) {
        // Same result as fromCallItem(ServerFriend); both delegate to fromServerFriend.
        return fromServerFriend(f);
    }

    public static Person fromCallItem(ServerFriend f) {
        return fromServerFriend(f);
    }

    public static Person fromCallItem(ContactRecord record) {
        return fromContactRecord(record);
    }

    public static Person fromServerFriend(ServerFriend f) {
        // The display id is used as the uri.
        return fromIdsAndAvatars(f.getDisplayId(), f.getUid(), f.getDisplayName(),
                f.getThumbnailUrl(), f.getAvatarUrl())
                .setFamilyDate(VipManager.getPlusExpireTime(f))
                .setPremiumDate(VipManager.getPremiumExpireTime(f))
                .setPlusDate(VipManager.getVipExpireTime(f));
    }

    /**
     * From a friend record of the friend package, with its phone.
     */
    public static Person create(com.zenrimex.cyvabex.friend.ServerFriend f) {
        // One of only two factories that carry a phone from the record.
        return fromIdsAndAvatarsWithPhone(f.getDisplayId(), f.getUid(), f.getDisplayName(),
                f.getThumbnailUrl(), f.getAvatarUrl(), f.getPhone())
                .setFamilyDate(VipManager.getPlusExpireTime(f))
                .setPremiumDate(VipManager.getPremiumExpireTime(f))
                .setPlusDate(VipManager.getVipExpireTime(f));
    }

    /**
     * From an address-book contact: its name and number, with the uid and avatars of its server
     * friend when it has one.
     */
    public static Person create(com.zenrimex.cyvabex.contact.Contact contact) {
        com.zenrimex.cyvabex.friend.ServerFriend f = contact.getServerFriend();
        // The contact's own uid wins, then its server friend's; it is null when neither exists. No
        // dates are set for this source.
        String uid = !TextUtils.isEmpty(contact.getUid()) ? contact.getUid() : (f != null ? f.getUid() : null);
        return fromIdsAndAvatarsWithPhone(contact.getNormalizedPhone(), uid, contact.getName(),
                f != null ? f.getThumbnailUrl() : null, f != null ? f.getAvatarUrl() : null, contact.getValue());
    }

    public static Person fromServerMember(ServerMember m) {
        // Group members get a null uri.
        return fromIdsAndAvatars(null, m.getUid(), m.getDisplayName(), m.getAvatarUrl(),
                m.getHdAvatarUrl()).setFamilyDate(VipManager.getPlusExpireTime(m))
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

    /**
     * Not chainable, unlike most setters here.
     */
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

    public int getMutualNumber() {
        return mutualNumber;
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

    public String getSource() {
        return source;
    }

    /**
     * Where the person was found (for example "QR Code" or "Contacts"), for the info page's
     * add-friend source.
     */
    public Person setSource(String source) {
        this.source = source;
        return this;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * The social platform the person was found on, for example "Facebook".
     */
    public Person setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    /**
     * The analytics name of the page the person was opened from.
     */
    public Person setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
        return this;
    }

    public String getPreviousPage() {
        return previousPage;
    }

    /**
     * The analytics name of the page before that one.
     */
    public Person setPreviousPage(String previousPage) {
        this.previousPage = previousPage;
        return this;
    }

    public Person nickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public Person desc(String desc) {
        this.desc = desc;
        return this;
    }

    public java.util.Map<String, Object> getUserInfo() {
        // Returns the live map, so changes made through it show on this Person and go into its
        // parcel.
        return userInfo;
    }

    public Person setUserInfo(java.util.Map<String, Object> userInfo) {
        // Copies the given map so later changes to the caller's map do not reach this Person; null
        // gives an empty map.
        this.userInfo = userInfo == null ? new java.util.HashMap<>() : new java.util.HashMap<>(userInfo);
        return this;
    }

    public Person setFrom(String from) {
        // This setter and the two below put fixed keys into userInfo, which is how they travel
        // through a parcel.
        userInfo.put("arg_from", from);
        return this;
    }

    public Person setGroupName(String groupName) {
        userInfo.put("arg_group_name", groupName);
        return this;
    }

    public Person setGroupMemberName(String groupMemberName) {
        userInfo.put("arg_group_member_name", groupMemberName);
        return this;
    }

    public String getGroupNickname() {
        return groupNickname;
    }

    public Person setGroupNickname(String groupNickname) {
        this.groupNickname = groupNickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public Person setCyvaBexId(String cyvaBexId) {
        this.cyvaBexId = cyvaBexId;
        return this;
    }

    /**
     * A registered user with an account uid, not a bare phone number.
     */
    public boolean isCyvaBex() {
        // Depends only on the uid format check in UserIdUtils.
        return UserIdUtils.isUid(uid);
    }

    public boolean isRestricted() {
        return restricted;
    }

    public int getRelationType() {
        return relationType;
    }

    public Person setRelationType(int relationType) {
        this.relationType = relationType;
        return this;
    }

    public String getRelationship() {
        return relationship;
    }

    public Person setRelationship(String relationship) {
        this.relationship = relationship;
        return this;
    }

    public String getOutPhone() {
        return outPhone;
    }

    public Person setOutPhone(String outPhone) {
        this.outPhone = outPhone;
        return this;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public Person setOnlineState(int onlineState) {
        this.onlineState = onlineState;
        return this;
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    public Person setLastOnlineTime(long lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
        return this;
    }

    public String getAvatarBadge() {
        return avatarBadge;
    }

    public Person setAvatarBadge(String avatarBadge) {
        this.avatarBadge = avatarBadge;
        return this;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public Person setAvatarFrame(String avatarFrame) {
        this.avatarFrame = avatarFrame;
        return this;
    }

    public String getAvatarPendant() {
        return avatarPendant;
    }

    public Person setAvatarPendant(String avatarPendant) {
        this.avatarPendant = avatarPendant;
        return this;
    }

    public String getAvatarMask() {
        return avatarMask;
    }

    public Person setAvatarMask(String avatarMask) {
        this.avatarMask = avatarMask;
        return this;
    }

    /**
     * An unsaved friend record of this person: uid, name, phone, CyvaBex id and avatars.
     */
    public com.zenrimex.cyvabex.friend.ServerFriend toServerFriend() {
        // Friend flag, dates and card fields are not carried over.
        return new com.zenrimex.cyvabex.friend.ServerFriend().setUid(uid).setName(displayName).setPhone(phone)
                .setCyvabexId(cyvaBexId).setThumbnailUrl(avatarSmall).setAvatarUrl(avatarLarge);
    }

    public boolean isCurrentUser() {
        // False for a null or empty uid, so a Person without a uid never matches the signed-in
        // user.
        return !TextUtils.isEmpty(uid) && uid.equals(ProfileManager.getInstance().getUid());
    }

    public boolean isGroupUid() {
        return UserIdUtils.isGroupId(uid);
    }

    public boolean isGroup() {
        // Runs the same check as isGroupUid.
        return UserIdUtils.isGroupId(uid);
    }

    public boolean isPhoneUid() {
        // The emptiness check runs before the UserIdUtils call.
        return !TextUtils.isEmpty(uid) && UserIdUtils.isSystemUid(uid);
    }

    /**
     * Builds the signed-in user from ProfileManager with self set; only the thumbnail is filled,
     * not the large avatar.
     */
    public static Person forCurrentUser() {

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
        // Lists the identity, avatars, dates and friend flag only.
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
        // The order here is a contract with Person(Parcel). Every field written must be read there
        // at the same position with the matching type, or every later field shifts. The avatar and
        // mutualNumber are not written.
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

        // A boolean is written as one byte, 1 or 0; the reader takes any non-zero byte as true.
        dest.writeByte(this.self ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.friend ? (byte) 1 : (byte) 0);
        dest.writeString(this.note);
        dest.writeString(this.source);
        dest.writeString(this.platform);
        dest.writeString(this.currentPage);
        dest.writeString(this.previousPage);
        dest.writeString(this.nickname);
        dest.writeString(this.desc);
        // Written in the middle of the sequence, so the map must be read back at the same point.
        dest.writeMap(this.userInfo);
        dest.writeString(this.groupNickname);
        dest.writeInt(this.relationType);
        dest.writeString(this.relationship);
        dest.writeString(this.outPhone);
        dest.writeInt(this.onlineState);
        dest.writeLong(this.lastOnlineTime);
        dest.writeString(this.avatarBadge);
        dest.writeString(this.avatarFrame);
        dest.writeString(this.avatarPendant);
        dest.writeString(this.avatarMask);
        dest.writeByte(this.restricted ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected Person(Parcel in) {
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
        this.source = in.readString();
        this.platform = in.readString();
        this.currentPage = in.readString();
        this.previousPage = in.readString();
        this.nickname = in.readString();
        this.desc = in.readString();
        // readMap fills the HashMap created by the field initializer, which runs before this
        // constructor body, so userInfo is not null here.
        in.readMap(this.userInfo, Person.class.getClassLoader());
        this.groupNickname = in.readString();
        this.relationType = in.readInt();
        this.relationship = in.readString();
        this.outPhone = in.readString();
        this.onlineState = in.readInt();
        this.lastOnlineTime = in.readLong();
        this.avatarBadge = in.readString();
        this.avatarFrame = in.readString();
        this.avatarPendant = in.readString();
        this.avatarMask = in.readString();
        this.restricted = in.readByte() != 0;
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
