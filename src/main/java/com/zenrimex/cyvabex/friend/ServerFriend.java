/*
 * Holds one friend record stored in Realm and kept in sync with the server: identity (uid, name,
 * phone, cyvabexId), relation type, profile fields, timing values, and either a contact list or a
 * single contact. The display helpers build a name, subtitle or id from fallback chains; whether
 * they read the contact list or the single contact depends on isManaged(). Static Rx helpers turn
 * a Person into a friend, looking up the uid by phone when needed, and write friends inside a
 * Realm transaction on the schedulers from RxTransformers. saveFriend also relinks matching
 * contacts and the call-log relation. Parceling carries only a subset of fields.
 */
package com.zenrimex.cyvabex.friend;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.BuddyRelationOkInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.calllog.CallLogRelation;
import com.zenrimex.cyvabex.calllog.CallLogRelationQuery;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.info.FriendInfo;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.exceptions.Exceptions;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ServerFriend extends RealmObject implements Parcelable {
    // 联系人基本信息
    @PrimaryKey
    private String uid;
    private String name;
    private String nickName;
    // 好友的别名
    private String alias;
    /**
     * Compared with 13 in isPending and with 16 in isBlockedRelation; both constructors start it
     * at 15.
     */
    private int relationType;
    private String remark;

    /**
     * Both constructors start it at 15; refreshSyncFields overwrites it with relationType before
     * an update is written.
     */
    private int status;

    private String thumbnailUrl;
    private String avatarUrl;
    // 联系人的在线状态
    private int onlineState;
    private long serverTime;
    private String version;
    private String cloudId;
    // 联系人的justalkId
    private String cyvabexId;
    private String phone;
    private String outPhone;
    private String parentPhone;
    /**
     * Read by the display helpers only when isManaged() is true; copyWithContacts copies its first
     * entry into the single contact of the copy.
     */
    private RealmList<Contact> contacts;
    private RealmList<ServerMember> members;
    /**
     * The single contact that the display helpers read when the object is not managed, and the
     * only contact that goes into a Parcel.
     */
    private Contact contact;
    /**
     * A value of 1 makes isBlocked() true; this is separate from isBlockedRelation(), which checks
     * relationType.
     */
    private int flag;
    /**
     * A value of 1 makes isVisible() true; any other value counts as hidden.
     */
    private int visibility;
    private long createTime;
    private long expireTime;
    private long updateTime;
    private long syncTime;
    /**
     * Kept as a string; isVerified() is true only for exactly "1", so null or "0" both mean not
     * verified.
     */
    private String verifiedFlag;
    private long lastSeenTime;
    private String packageName;
    /**
     * Seconds since the epoch with a fractional part, set by refreshTimestamp; refreshSyncFields
     * copies it into weight.
     */
    private double timestamp;
    private double weight;
    // The relationship tag (e.g. "parent"), the pinyin of the name for sorting and search, and the
    // avatar decorations shown on the card.
    private String relationship;
    private String namePinyin;
    private String avatarBadge;
    private String avatarFrame;
    private String avatarPendant;
    private String avatarMask;

    /**
     * Both constructors start from these defaults, so a new object has relation type and status 15
     * and no contact list or member list until they are set.
     */
    public ServerFriend() {
        setRelationType(15);
        setStatus(15);
        setContacts(null);
        setMembers(null);
    }

    /**
     * The defaults are set first, so every field the Parcel does not carry keeps its constructor
     * value. The reads below must follow the exact order used by writeToParcel.
     */
    protected ServerFriend(Parcel in) {
        setRelationType(15);
        setStatus(15);
        setContacts(null);
        setMembers(null);

        setUid(in.readString());
        setName(in.readString());
        setRelationType(in.readInt());
        setVersion(in.readString());
        contact = in.readParcelable(Contact.class.getClassLoader());
        setPhone(in.readString());
        setOutPhone(in.readString());
        setParentPhone(in.readString());
    }

    /**
     * Rebuilds a friend through the Parcel constructor, so only the parceled subset of fields
     * comes back.
     */
    public static final Creator<ServerFriend> CREATOR = new Creator<ServerFriend>() {
        @Override
        public ServerFriend createFromParcel(Parcel in) {
            return new ServerFriend(in);
        }

        @Override
        public ServerFriend[] newArray(int size) {
            return new ServerFriend[size];
        }
    };

    public String getUid() {
        return realmGet$uid();
    }

    /**
     * Setters that return this let calls be chained, as resolveFriend does with setUid, setName
     * and setPhone.
     */
    public ServerFriend setUid(String uid) {
        realmSet$uid(uid);
        return this;
    }

    public String getName() {
        return realmGet$name();
    }

    public ServerFriend setName(String name) {
        realmSet$name(name);
        return this;
    }

    public void setNickName(String nickName) {
        realmSet$nickName(nickName);
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public String getAlias() {
        return realmGet$alias();
    }

    public void setAlias(String alias) {
        realmSet$alias(alias);
    }

    /**
     * The displayed id prefers phone, then cyvabexId, then uid, and uses the first one that is
     * non-empty.
     */
    public String getDisplayId() {
        // Example: with an empty phone and a cyvabexId of "abc", the result is
        // formatUserUriX("username", "abc"); when both are empty, the uid is passed on even if it
        // is null.
        if (!TextUtils.isEmpty(realmGet$phone())) {
            return UserIdUtils.formatUserUriX("phone", realmGet$phone());
        } else if (!TextUtils.isEmpty(realmGet$cyvabexId())) {
            return UserIdUtils.formatUserUriX("username", realmGet$cyvabexId());
        } else {
            return UserIdUtils.formatUserUriX("uid", realmGet$uid());
        }
    }

    public int getRelationType() {
        return realmGet$relationType();
    }

    public ServerFriend setRelationType(int relationType) {
        realmSet$relationType(relationType);
        return this;
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public String getCyvabexId() {
        return realmGet$cyvabexId();
    }

    public ServerFriend setCyvabexId(String cyvabexId) {
        realmSet$cyvabexId(cyvabexId);
        return this;
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    public ServerFriend setThumbnailUrl(String thumbnailUrl) {
        realmSet$thumbnailUrl(thumbnailUrl);
        return this;
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public ServerFriend setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
        return this;
    }

    /**
     * Returns the raw list field, which is null on any object built by either constructor until
     * setContacts is called.
     */
    public RealmList<Contact> getContacts() {
        return getContactList();
    }

    public int getOnlineState() {
        return realmGet$onlineState();
    }

    public void setOnlineState(int onlineState) {
        realmSet$onlineState(onlineState);
    }

    public long getServerTime() {
        return realmGet$serverTime();
    }

    public void setServerTime(long serverTime) {
        realmSet$serverTime(serverTime);
    }

    public String getRemark() {
        return realmGet$remark();
    }

    public void setRemark(String remark) {
        realmSet$remark(remark);
    }

    public String getVersion() {
        return realmGet$version();
    }

    public void setVersion(String version) {
        realmSet$version(version);
    }

    /**
     * Only changes the single contact. Managed objects read the contact list for their display
     * name, so on those objects this setter does not change the result.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public boolean isBlocked() {
        // Example: a flag of 1 gives true; 0 or any other value gives false.
        return realmGet$flag() == 1;
    }

    public int getFlag() {
        return realmGet$flag();
    }

    public ServerFriend setFlag(int flag) {
        realmSet$flag(flag);
        return this;
    }

    public boolean isVisible() {
        return realmGet$visibility() == 1;
    }

    public int getVisibility() {
        return realmGet$visibility();
    }

    public ServerFriend setVisibility(int visibility) {
        realmSet$visibility(visibility);
        return this;
    }

    public long getCreateTime() {
        return realmGet$createTime();
    }

    public ServerFriend setCreateTime(long createTime) {
        realmSet$createTime(createTime);
        return this;
    }

    public long getUpdateTime() {
        return realmGet$updateTime();
    }

    public ServerFriend setUpdateTime(long updateTime) {
        realmSet$updateTime(updateTime);
        return this;
    }

    public long getSyncTime() {
        return realmGet$syncTime();
    }

    public ServerFriend setSyncTime(long syncTime) {
        realmSet$syncTime(syncTime);
        return this;
    }

    public long getExpireTime() {
        return realmGet$expireTime();
    }

    public ServerFriend setExpireTime(long expireTime) {
        realmSet$expireTime(expireTime);
        return this;
    }

    public String getVerifiedFlag() {
        return realmGet$verifiedFlag();
    }

    public void setVerifiedFlag(String verifiedFlag) {
        realmSet$verifiedFlag(verifiedFlag);
    }

    public boolean isVerified() {
        return "1".equals(realmGet$verifiedFlag());
    }

    public long getLastSeenTime() {
        return realmGet$lastSeenTime();
    }

    public void setLastSeenTime(long lastSeenTime) {
        realmSet$lastSeenTime(lastSeenTime);
    }

    public String getPackageName() {
        return realmGet$packageName();
    }

    public void setPackageName(String packageName) {
        realmSet$packageName(packageName);
    }

    public String getCloudId() {
        return realmGet$cloudId();
    }

    public void setCloudId(String cloudId) {
        realmSet$cloudId(cloudId);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public ServerFriend setPhone(String phone) {
        realmSet$phone(phone);
        return this;
    }

    public String getOutPhone() {
        return realmGet$outPhone();
    }

    public void setOutPhone(String outPhone) {
        realmSet$outPhone(outPhone);
    }

    public String getParentPhone() {
        return realmGet$parentPhone();
    }

    public void setParentPhone(String parentPhone) {
        realmSet$parentPhone(parentPhone);
    }

    public double getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(double timestamp) {
        realmSet$timestamp(timestamp);
    }

    public double getWeight() {
        return realmGet$weight();
    }

    public void setWeight(double weight) {
        realmSet$weight(weight);
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getAvatarBadge() {
        return avatarBadge;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public String getAvatarPendant() {
        return avatarPendant;
    }

    public String getAvatarMask() {
        return avatarMask;
    }

    /**
     * The uid this friend's phone number had before it was linked to an account: "phone:<number>".
     */
    public String getPhoneUid() {
        // Returns null rather than an empty string when there is no phone, so callers can tell
        // that no phone-based id exists.
        return TextUtils.isEmpty(realmGet$phone()) ? null : UserIdUtils.toUserUri(realmGet$phone());
    }

    /**
     * Whether a conversation with this friend's uid is stored.
     */
    public boolean hasConversation() {
        // Opens its own Realm instance and closes it in finally, so the instance is released even
        // when findConversation throws; the result is only whether a match exists.
        Realm realm = com.zenrimex.cyvabex.realm.RealmHelper.getRealm();
        try {
            return com.zenrimex.cyvabex.calllog.ConversationManager.findConversation(realm, getUid(), null) != null;
        } finally {
            realm.close();
        }
    }

    /**
     * Copies only the profile fields from the server record. The uid, name, phone, relation type,
     * status, alias, remark, cyvabexId and the create, update and sync times keep their current
     * values. info must not be null. Returns this so that a save call can follow.
     */
    public ServerFriend fillFrom(FriendInfo info) {
        realmSet$nickName(info.getNickName());
        realmSet$thumbnailUrl(info.getThumbnailUrl());
        realmSet$avatarUrl(info.getAvatarUrl());
        realmSet$version(info.getVersion());

        realmSet$onlineState(info.getOnlineState());
        realmSet$flag(info.getFlag());
        realmSet$visibility(info.getVisibility());
        realmSet$expireTime(info.getExpireTime());
        realmSet$verifiedFlag(info.getVerifiedFlag());
        realmSet$lastSeenTime(info.getLastSeenTime());
        realmSet$packageName(info.getPackageName());
        realmSet$outPhone(info.getOutPhone());
        realmSet$parentPhone(info.getParentPhone());
        return this;
    }

    @Override
    public String toString() {
        // Lists only some of the fields; the contact, flags and most times are left out.
        return "ServerFriend{" +
                "uid='" + realmGet$uid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", nickName='" + realmGet$nickName() + '\'' +
                ", thumbnailUrl='" + realmGet$thumbnailUrl() + '\'' +
                ", phone='" + realmGet$phone() + '\'' +
                ", outPhone='" + realmGet$outPhone() + '\'' +
                ", parentPhone='" + realmGet$parentPhone() + '\'' +
                ", relationType=" + realmGet$relationType() +
                ", cyvabexId='" + realmGet$cyvabexId() + '\'' +
                ", version='" + realmGet$version() + '\'' +
                ", onlineState=" + realmGet$onlineState() +
                ", packageName='" + realmGet$packageName() + '\'' +
                ", timestamp=" + realmGet$timestamp() +
                '}';
    }

    /**
     * Same as copyWithContacts(true): the copy also receives its own copy of the first list
     * contact.
     */
    public ServerFriend copy() {
        return copyWithContacts(true);
    }

    public ServerFriend copyWithContacts(boolean withContacts) {
        // Builds a new unmanaged object and copies each field through the accessors, so the copy
        // can still be used after the source Realm is closed. Its contact list and member list
        // stay null from the constructor. The relationship, pinyin and avatar fields are not
        // copied.
        ServerFriend friend = new ServerFriend();
        friend.setUid(realmGet$uid());
        friend.setName(realmGet$name());
        friend.setNickName(realmGet$nickName());
        friend.setAlias(realmGet$alias());
        friend.setRelationType(realmGet$relationType());
        friend.setStatus(realmGet$status());
        friend.setCyvabexId(realmGet$cyvabexId());
        friend.setThumbnailUrl(realmGet$thumbnailUrl());
        friend.setAvatarUrl(realmGet$avatarUrl());
        friend.setOnlineState(realmGet$onlineState());
        friend.setServerTime(realmGet$serverTime());
        friend.setRemark(realmGet$remark());
        friend.setVersion(realmGet$version());
        // The current single contact is set first. When contacts are requested and the list has
        // entries, it is replaced below by a copy of the first list entry.
        friend.setContact(contact);
        friend.setFlag(realmGet$flag());
        friend.setVisibility(realmGet$visibility());
        friend.setCreateTime(realmGet$createTime());
        friend.setExpireTime(realmGet$expireTime());
        friend.setUpdateTime(realmGet$updateTime());
        friend.setSyncTime(realmGet$syncTime());
        friend.setVerifiedFlag(realmGet$verifiedFlag());
        friend.setLastSeenTime(realmGet$lastSeenTime());
        friend.setPackageName(realmGet$packageName());
        friend.setCloudId(realmGet$cloudId());
        friend.setPhone(realmGet$phone());
        friend.setOutPhone(realmGet$outPhone());
        friend.setParentPhone(realmGet$parentPhone());
        friend.setTimestamp(realmGet$timestamp());
        friend.setWeight(realmGet$weight());
        if (withContacts && getContactList() != null && getContactList().size() > 0) {
            // first(null) returns null instead of throwing when the list is empty; the size check
            // above already keeps the list non-empty here.
            Contact contact = (Contact) ((OrderedRealmCollection) getContactList()).first(null);
            if (contact != null) {
                friend.setContact(contact.copy());
            }
        }
        return friend;
    }

    public static Observable<ServerFriend> resolveFriend(ServerFriend friend, Person person) {
        // When an existing friend is passed, it is emitted as is and person is never read;
        // otherwise person must not be null.
        if (friend != null) return Observable.just(friend);

        final ServerFriend pendingFriend = new ServerFriend().setUid(person.getUid())
                .setName(person.getDisplayName()).setPhone(person.getPhone());
        // Three cases. If the person's uid already has the uid form, the pending friend is emitted
        // at once. If not and there is a phone, the uid is looked up. With neither, checkUid
        // decides whether to emit the pending friend or fail.
        if (UserIdUtils.isUid(pendingFriend.getUid())) {
            return Observable.just(pendingFriend);
        } else if (!TextUtils.isEmpty(person.getPhone())) {
            // look up the uid, then set it on the pending friend
            return Observable.just(person.getPhone())
                    .flatMap(UidLookup::findUid)
                    .zipWith(Observable.just(new ContextRequest(pendingFriend, person.getPhone())), ServerFriend::withUid);
        } else {
            // Here the uid has no uid form and there is no phone, so the friend is emitted only if
            // the uid is non-empty; an empty uid becomes an onError.
            return Observable.just(pendingFriend).map(ServerFriend::checkUid);
        }
    }

    /**
     * The first argument is the value emitted by UidLookup.findUid, and it replaces the pending
     * friend's uid. zipWith pairs it with the single ContextRequest, so at most one friend is
     * emitted, and none if the lookup emits nothing.
     */
    private static ServerFriend withUid(String phone, ContextRequest request) throws Exception {
        return ((ServerFriend) request.getFirst()).setUid(phone);
    }

    private static ServerFriend checkUid(ServerFriend pendingFriend) throws Exception {
        if (TextUtils.isEmpty(pendingFriend.getUid())) {
            // Exceptions.propagate turns the MtcException into an unchecked throw inside map, so
            // the subscriber gets it through onError.
            throw Exceptions.propagate(new MtcException());
        } else {
            return pendingFriend;
        }
    }

    public boolean isUidValid() {
        return UserIdUtils.isUid(realmGet$uid());
    }

    public boolean isSelf() {
        // TextUtils.equals treats two nulls as equal, so a friend with no uid counts as self when
        // the profile also has no uid.
        return TextUtils.equals(realmGet$uid(), JTProfileManager.getInstance().getUid());
    }

    public String getDisplayName() {
        return getDisplayNameOr(null);
    }

    public String getDisplayNameOr(String defaultName) {
        // A name that is empty or equal to the uid is treated as missing. Example: name "u1" with
        // uid "u1" gives realName null, so that name is never shown.
        String realName = (TextUtils.isEmpty(realmGet$name()) || TextUtils.equals(realmGet$name(), realmGet$uid())) ? null : realmGet$name();
        // A pending or blocked relation shows its own name before any contact name, so a contact
        // entry cannot hide it.
        if ((isPending() || isBlockedRelation()) && !TextUtils.isEmpty(realName)) {
            return realName;
        } else if (isManaged()) {
            // When isManaged() holds, only the first entry of the contact list is considered. Otherwise
            // the single contact field is used.
            if (getContactList() != null && getContactList().size() > 0 && !TextUtils.isEmpty(((Contact) getContactList().get(0)).getName())) {
                return ((Contact) getContactList().get(0)).getName();
            }
        } else if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        }

        // Fallback order: defaultName, nickName, real name, cyvabexId, phone.
        if (!TextUtils.isEmpty(defaultName)) {
            return defaultName;
        } else if (!TextUtils.isEmpty(realmGet$nickName())) {
            return realmGet$nickName();
        } else if (!TextUtils.isEmpty(realName)) {
            return realName;
        } else if (!TextUtils.isEmpty(realmGet$cyvabexId())) {
            return realmGet$cyvabexId();
        } else if (!TextUtils.isEmpty(realmGet$phone())) {
            return realmGet$phone();
        } else {
            // Returns an empty string, never null, when every source is empty.
            return "";
        }
    }

    public String getSubtitle() {
        // The phone comes before any contact value, whether or not the object is managed.
        if (!TextUtils.isEmpty(realmGet$phone())) {
            return realmGet$phone();
        }

        boolean isUsingContactList = isManaged();
        if (isUsingContactList && getContactList() != null && getContactList().size() > 0) {
            // The first contact's value is returned as is, even if it is empty or null.
            return ((Contact) getContactList().get(0)).getValue();
        } else if (!isUsingContactList && contact != null) {
            return contact.getValue();
        } else {
            return "";
        }
    }

    /**
     * True when the chosen contact has a non-empty value. The source follows isManaged(), as in
     * getDisplayNameOr.
     */
    public boolean hasContactName() {
        if (isManaged()) {
            // The checks run in this order so that first() is only called on a non-null, non-empty
            // list.
            return !(getContacts() == null || getContacts().isEmpty() || getContacts().first() == null || TextUtils.isEmpty(((Contact) getContacts().first()).getValue()));
        } else {
            return !(contact == null || TextUtils.isEmpty(contact.getValue()));
        }
    }

    public boolean isPending() {
        return realmGet$relationType() == 13;
    }

    public boolean isBlockedRelation() {
        return realmGet$relationType() == 16;
    }

    /**
     * Writes the friend and relinks the records that refer to it: matching contacts and the
     * call-log relation. Links are set to realmFriend, the value copyToRealmOrUpdate returns, not
     * to the argument. Group members keep their link to the relation record (contact2), which the
     * relation sync keeps. Must run inside a write transaction.
     */
    public static ServerFriend saveFriend(Realm realm, ServerFriend friend) {
        // copyToRealmOrUpdate inserts or replaces the row by its uid primary key and returns the
        // managed object; the links below point to that object, because the argument stays
        // unmanaged.
        ServerFriend realmFriend = realm.copyToRealmOrUpdate(friend);
        // 关联的contact更新
        for (Contact contact : realm.where(Contact.class)
                .isNull("serverFriend").beginGroup().equalTo("value", realmFriend.getUid()).or().equalTo("value", realmFriend.getPhone()).endGroup()
                .findAll()) {
            contact.setServerFriend(realmFriend);
        }
        // Looked up by the argument's uid, which equals realmFriend's uid because that is the
        // primary key just written.
        CallLogRelation relation = CallLogRelationQuery.findByUid(realm, friend.getUid());
        if (relation != null) {
            relation.setServerFriend(realmFriend);
        }
        return realmFriend;
    }

    /**
     * Runs saveSync through RxTransformers.applySchedulers() and emits the argument, not the stored
     * object.
     */
    public static Observable<ServerFriend> saveAsync(ServerFriend friend) {
        // A failed write does not reach the stream, because saveSync catches every Throwable and
        // still returns the argument.
        return Observable.just(friend).map(ServerFriend::saveSync).compose(RxTransformers.applySchedulers());
    }

    private static ServerFriend saveSync(ServerFriend friend) throws Exception {
        // try-with-resources closes the Realm after the commit or the rollback, so each call opens
        // and releases its own instance.
        try (Realm realm = RealmProvider.getRealm()) {
            realm.beginTransaction();
            try {
                saveFriend(realm, friend);
                realm.commitTransaction();
            } catch (Throwable e) {
                // roll back, the failure is not passed on
                if (realm.isInTransaction()) {
                    // The isInTransaction check makes sure cancelTransaction is only called while
                    // a transaction is still open.
                    realm.cancelTransaction();
                }
            }
        }
        return friend;
    }

    public static Observable<ServerFriend> updateAsync(ServerFriend friend) {
        // Unlike saveAsync, this first refreshes the sync fields and then writes only the friend
        // row; it does not relink contacts or the call-log relation.
        return Observable.just(friend).map(ServerFriend::updateSync).compose(RxTransformers.applySchedulers());
    }

    private static ServerFriend updateSync(ServerFriend friend) throws Exception {
        try (Realm realm = RealmProvider.getRealm()) {
            realm.beginTransaction();
            try {
                // Changes the argument before it is copied, so both the stored row and the emitted
                // object have status equal to relationType and weight equal to timestamp.
                friend.refreshSyncFields();
                realm.copyToRealmOrUpdate(friend);
                realm.commitTransaction();
            } catch (Throwable e) {
                // roll back, the failure is not passed on
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
        return friend;
    }

    public static Observable<Boolean> checkBuddyRelation(String checkType) {
        // Always emits true and then completes, through finally, even when parsing or the profile
        // lookup throws.
        return Observable.create(new CallbackSubscriber<Boolean, String, Void>(checkType) {

            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    long serverBaseTime = JTProfileManager.getInstance().getBuddyBaseTime();
                    // The JSON string is read through getFirstArg; a parse failure or a null
                    // result leads to an exception that the catch below absorbs.
                    BuddyRelationOkInfo localInfo = GsonUtils.fromJson(getFirstArg(), BuddyRelationOkInfo.class);
                    // Example: a server base time of 0 means it is unknown, so the else branch
                    // runs and only the local update time is stored. A base time of 5 against a
                    // local 4 starts a relation check instead.
                    if (serverBaseTime > 0 && localInfo.getBaseTime() != serverBaseTime) {
                        // The check runs on its own subscription with errors dropped, and the
                        // emitter does not wait for it, so true is emitted before the check has
                        // finished.
                        Observable.just(serverBaseTime)
                                .compose(RxTransformers.observeOnIo())
                                .flatMap(FriendChecker::checkRelation)
                                .onErrorResumeNext(Observable.empty())
                                .subscribe();
                    } else {
                        JTProfileManager.getInstance().setBuddyUpdateTime(localInfo.getUpdateTime());
                    }
                } catch (Throwable e) {
                    // the failure is not passed on
                } finally {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        });
    }

    public void refreshTimestamp() {
        // Example: 12345 ms gives 12.345 s. The timestamp is set first, so calculateTime(this)
        // already receives the object with the new value.
        setTimestamp(System.currentTimeMillis() / 1000d);
        // The calculated time is stored as createTime, not as onlineState.
        realmSet$createTime(FriendChecker.calculateTime(this));
    }

    public void refreshSyncFields() {
        // Called by updateSync before each write, so the stored status and weight always follow
        // the relation type and timestamp of that moment.
        setStatus(realmGet$relationType());
        setWeight(realmGet$timestamp());
    }

    /*--------------------  Parcelable   --------------------*/
    @Override
    public int describeContents() {
        // Returns 0 because the parceled fields hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor read for read; a new field has to be
        // added at the same position in both methods.
        dest.writeString(realmGet$uid());
        dest.writeString(realmGet$name());
        dest.writeInt(realmGet$relationType());
        dest.writeString(realmGet$version());
        // Only the single contact is parceled; the contact list and member list are not, so a
        // friend rebuilt from a Parcel has neither list.
        dest.writeParcelable(contact, flags);
        dest.writeString(realmGet$phone());
        dest.writeString(realmGet$outPhone());
        dest.writeString(realmGet$parentPhone());
    }

    /*--------------------  RealmProxy   --------------------*/
    public void realmSet$phone(String phone) {
        // These accessor pairs read and write the plain fields directly; the public getters and
        // setters for the Realm fields route through them, so each field is stored in one place.
        this.phone = phone;
    }

    public void realmSet$relationType(int relationType) {
        this.relationType = relationType;
    }

    public void realmSet$status(int status) {
        this.status = status;
    }

    public void realmSet$serverTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void realmSet$onlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    public void realmSet$flag(int flag) {
        this.flag = flag;
    }

    public void realmSet$updateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void realmSet$visibility(int visibility) {
        this.visibility = visibility;
    }

    public void realmSet$syncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void realmSet$expireTime(long time) {
        this.expireTime = time;
    }

    public void realmSet$verifiedFlag(String verifiedFlag) {
        this.verifiedFlag = verifiedFlag;
    }

    public void realmSet$lastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void realmSet$packageName(String packageName) {
        this.packageName = packageName;
    }

    public void realmSet$cloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void realmSet$outPhone(String outPhone) {
        this.outPhone = outPhone;
    }

    public void realmSet$parentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public void realmSet$timestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void realmSet$weight(double weight) {
        this.weight = weight;
    }

    public String realmGet$uid() {
        return uid;
    }

    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public String realmGet$nickName() {
        return nickName;
    }

    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    public String realmGet$alias() {
        return alias;
    }

    public void realmSet$alias(String alias) {
        this.alias = alias;
    }

    public String realmGet$cyvabexId() {
        return cyvabexId;
    }

    public void realmSet$cyvabexId(String guestId) {
        this.cyvabexId = guestId;
    }

    public String realmGet$thumbnailUrl() {
        return thumbnailUrl;
    }

    public void realmSet$thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMembers(RealmList members) {
        this.members = members;
    }

    public int realmGet$onlineState() {
        return onlineState;
    }

    public long realmGet$serverTime() {
        return serverTime;
    }

    public String realmGet$remark() {
        return remark;
    }

    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    public String realmGet$version() {
        return version;
    }

    public void realmSet$version(String version) {
        this.version = version;
    }

    /**
     * May return null; every caller in this class checks for null before reading its size or first
     * entry.
     */
    public RealmList getContactList() {
        return contacts;
    }

    /**
     * Takes a raw RealmList, so the element type is not checked here; the constructors pass null.
     */
    public void setContacts(RealmList contacts) {
        this.contacts = contacts;
    }

    public String realmGet$phone() {
        return phone;
    }

    public String realmGet$outPhone() {
        return outPhone;
    }

    public String realmGet$parentPhone() {
        return parentPhone;
    }

    public int realmGet$relationType() {
        return relationType;
    }

    public int realmGet$status() {
        return status;
    }

    public int realmGet$flag() {
        return flag;
    }

    public long realmGet$createTime() {
        return createTime;
    }

    public long realmGet$updateTime() {
        return updateTime;
    }

    public int realmGet$visibility() {
        return visibility;
    }

    public long realmGet$syncTime() {
        return syncTime;
    }

    public long realmGet$expireTime() {
        return expireTime;
    }

    public String realmGet$verifiedFlag() {
        return verifiedFlag;
    }

    public long realmGet$lastSeenTime() {
        return lastSeenTime;
    }

    public String realmGet$packageName() {
        return packageName;
    }

    public String realmGet$cloudId() {
        return cloudId;
    }

    public double realmGet$timestamp() {
        return timestamp;
    }

    public double realmGet$weight() {
        // Holds the value that refreshSyncFields copied from timestamp, so it only changes when
        // the sync fields are refreshed.
        return weight;
    }
}
