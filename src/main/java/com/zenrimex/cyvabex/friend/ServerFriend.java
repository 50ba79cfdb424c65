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

/**
 * Realm-stored friend record. Getters and setters go through the overridden accessor methods
 * below, not the fields, except contact, which is read and written directly.
 */
public class ServerFriend extends RealmObject implements Parcelable {
    // 联系人基本信息
    @PrimaryKey
    private String uid;
    private String name;
    private String nickName;
    // 好友的别名
    private String alias;
    private int relationType;
    private String remark;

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
    private RealmList<Contact> contacts;
    private RealmList<ServerMember> members;
    private Contact contact;
    private int flag;
    private int visibility;
    private long createTime;
    private long expireTime;
    private long updateTime;
    private long syncTime;
    private String verifiedFlag;
    private long lastSeenTime;
    private String packageName;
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
     * New records start with relationType and status both 15 and with no contact or member lists.
     */
    public ServerFriend() {
        setRelationType(15);
        setStatus(15);
        setContacts(null);
        setMembers(null);
    }

    /**
     * The read order must match writeToParcel exactly. Only uid, name, relationType, version,
     * contact, phone, outPhone and parentPhone are carried. Status stays at 15, and every other
     * field keeps its Java default.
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
        return R();
    }

    public ServerFriend setUid(String uid) {
        r(uid);
        return this;
    }

    public String getName() {
        return S();
    }

    public ServerFriend setName(String name) {
        s(name);
        return this;
    }

    public void setNickName(String nickName) {
        t(nickName);
    }

    public String getNickName() {
        return T();
    }

    public String getAlias() {
        return U();
    }

    public void setAlias(String alias) {
        u(alias);
    }

    /**
     * The displayed id prefers phone, then cyvabexId, then uid, and uses the first one that is
     * non-empty.
     */
    public String getDisplayId() {
        if (!TextUtils.isEmpty(ao())) {
            return UserIdUtils.formatUserUriX("phone", ao());
        } else if (!TextUtils.isEmpty(X())) {
            return UserIdUtils.formatUserUriX("username", X());
        } else {
            return UserIdUtils.formatUserUriX("uid", R());
        }
    }

    public int getRelationType() {
        return V();
    }

    public ServerFriend setRelationType(int relationType) {
        f(relationType);
        return this;
    }

    public int getStatus() {
        return W();
    }

    public void setStatus(int status) {
        g(status);
    }

    public String getCyvabexId() {
        return X();
    }

    public ServerFriend setCyvabexId(String cyvabexId) {
        v(cyvabexId);
        return this;
    }

    public String getThumbnailUrl() {
        return Y();
    }

    public ServerFriend setThumbnailUrl(String thumbnailUrl) {
        w(thumbnailUrl);
        return this;
    }

    public String getAvatarUrl() {
        return Z();
    }

    public ServerFriend setAvatarUrl(String avatarUrl) {
        x(avatarUrl);
        return this;
    }

    public RealmList<Contact> getContacts() {
        return getContactList();
    }

    public int getOnlineState() {
        return aa();
    }

    public void setOnlineState(int onlineState) {
        h(onlineState);
    }

    public long getServerTime() {
        return ab();
    }

    public void setServerTime(long serverTime) {
        g(serverTime);
    }

    public String getRemark() {
        return ac();
    }

    public void setRemark(String remark) {
        y(remark);
    }

    public String getVersion() {
        return ad();
    }

    public void setVersion(String version) {
        z(version);
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Only flag value 1 counts as blocked. Any other value reads as not blocked.
     */
    public boolean isBlocked() {
        return ae() == 1;
    }

    public int getFlag() {
        return ae();
    }

    public ServerFriend setFlag(int flag) {
        i(flag);
        return this;
    }

    public boolean isVisible() {
        return af() == 1;
    }

    public int getVisibility() {
        return af();
    }

    public ServerFriend setVisibility(int visibility) {
        j(visibility);
        return this;
    }

    public long getCreateTime() {
        return ag();
    }

    public ServerFriend setCreateTime(long createTime) {
        h(createTime);
        return this;
    }

    public long getUpdateTime() {
        return ah();
    }

    public ServerFriend setUpdateTime(long updateTime) {
        i(updateTime);
        return this;
    }

    public long getSyncTime() {
        return ai();
    }

    public ServerFriend setSyncTime(long syncTime) {
        j(syncTime);
        return this;
    }

    public long getExpireTime() {
        return aj();
    }

    public ServerFriend setExpireTime(long expireTime) {
        k(expireTime);
        return this;
    }

    public String getVerifiedFlag() {
        return ak();
    }

    public void setVerifiedFlag(String verifiedFlag) {
        A(verifiedFlag);
    }

    /**
     * Compares as a string, so a null or any other value gives false.
     */
    public boolean isVerified() {
        return "1".equals(ak());
    }

    public long getLastSeenTime() {
        return al();
    }

    public void setLastSeenTime(long lastSeenTime) {
        l(lastSeenTime);
    }

    public String getPackageName() {
        return am();
    }

    public void setPackageName(String packageName) {
        B(packageName);
    }

    public String getCloudId() {
        return an();
    }

    public void setCloudId(String cloudId) {
        C(cloudId);
    }

    public String getPhone() {
        return ao();
    }

    public ServerFriend setPhone(String phone) {
        D(phone);
        return this;
    }

    public String getOutPhone() {
        return ap();
    }

    public void setOutPhone(String outPhone) {
        E(outPhone);
    }

    public String getParentPhone() {
        return aq();
    }

    public void setParentPhone(String parentPhone) {
        F(parentPhone);
    }

    public double getTimestamp() {
        return ar();
    }

    public void setTimestamp(double timestamp) {
        c(timestamp);
    }

    public double getWeight() {
        return as();
    }

    public void setWeight(double weight) {
        d(weight);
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
        return TextUtils.isEmpty(ao()) ? null : UserIdUtils.toUserUri(ao());
    }

    /**
     * Whether a conversation with this friend's uid is stored.
     */
    public boolean hasConversation() {
        Realm realm = com.zenrimex.cyvabex.realm.RealmHelper.getRealm();
        try {
            return com.zenrimex.cyvabex.calllog.ConversationManager.findConversation(realm, getUid(), null) != null;
        } finally {
            realm.close();
        }
    }

    /**
     * Overwrites only the profile fields listed here. Uid, name, alias, remark, relationType,
     * status, phone, cloudId and the times other than expireTime and lastSeenTime are left as they
     * are. The return types of the FriendInfo getters decide which int or long overload of h, i, j
     * runs.
     */
    public ServerFriend fillFrom(FriendInfo info) {
        t(info.getNickName());
        w(info.getThumbnailUrl());
        x(info.getAvatarUrl());
        z(info.getVersion());

        h(info.getOnlineState());
        i(info.getFlag());
        j(info.getVisibility());
        k(info.getExpireTime());
        A(info.getVerifiedFlag());
        l(info.getLastSeenTime());
        B(info.getPackageName());
        E(info.getOutPhone());
        F(info.getParentPhone());
        return this;
    }

    @Override
    public String toString() {
        return "ServerFriend{" +
                "uid='" + R() + '\'' +
                ", name='" + S() + '\'' +
                ", nickName='" + T() + '\'' +
                ", thumbnailUrl='" + Y() + '\'' +
                ", phone='" + ao() + '\'' +
                ", outPhone='" + ap() + '\'' +
                ", parentPhone='" + aq() + '\'' +
                ", relationType=" + V() +
                ", cyvabexId='" + X() + '\'' +
                ", version='" + ad() + '\'' +
                ", onlineState=" + aa() +
                ", packageName='" + am() + '\'' +
                ", timestamp=" + ar() +
                '}';
    }

    /**
     * Same as copyWithContacts(true).
     */
    public ServerFriend copy() {
        return copyWithContacts(true);
    }

    /**
     * The copy is a fresh object with null contact and member lists. Without a contact-list entry
     * the contact reference is shared with this object, not copied.
     */
    public ServerFriend copyWithContacts(boolean withContacts) {
        ServerFriend friend = new ServerFriend();
        friend.setUid(R());
        friend.setName(S());
        friend.setNickName(T());
        friend.setAlias(U());
        friend.setRelationType(V());
        friend.setStatus(W());
        friend.setCyvabexId(X());
        friend.setThumbnailUrl(Y());
        friend.setAvatarUrl(Z());
        friend.setOnlineState(aa());
        friend.setServerTime(ab());
        friend.setRemark(ac());
        friend.setVersion(ad());
        friend.setContact(contact);
        friend.setFlag(ae());
        friend.setVisibility(af());
        friend.setCreateTime(ag());
        friend.setExpireTime(aj());
        friend.setUpdateTime(ah());
        friend.setSyncTime(ai());
        friend.setVerifiedFlag(ak());
        friend.setLastSeenTime(al());
        friend.setPackageName(am());
        friend.setCloudId(an());
        friend.setPhone(ao());
        friend.setOutPhone(ap());
        friend.setParentPhone(aq());
        friend.setTimestamp(ar());
        friend.setWeight(as());
        // When asked to, and when the list has entries, the contact from the list replaces the
        // shared one with its own copy.
        if (withContacts && getContactList() != null && getContactList().size() > 0) {
            Contact contact = (Contact) ((OrderedRealmCollection) getContactList()).first(null);
            if (contact != null) {
                friend.setContact(contact.copy());
            }
        }
        return friend;
    }

    /**
     * Resolves in this order. A given friend wins. Next comes the person's own friend when its uid
     * passes isUid. Then a uid lookup by phone. Otherwise the step fails.
     */
    public static Observable<ServerFriend> resolveFriend(ServerFriend friend, Person person) {
        if (friend != null) return Observable.just(friend);

        final ServerFriend pendingFriend = new ServerFriend().setUid(person.getUid())
                .setName(person.getDisplayName()).setPhone(person.getPhone());
        // In the phone branch the looked-up value is zipped with the pending friend and written as
        // its uid.
        if (UserIdUtils.isUid(pendingFriend.getUid())) {
            return Observable.just(pendingFriend);
        } else if (!TextUtils.isEmpty(person.getPhone())) {
            // look up the uid, then set it on the pending friend
            return Observable.just(person.getPhone())
                    .flatMap(UidLookup::findUid)
                    .zipWith(Observable.just(new ContextRequest(pendingFriend, person.getPhone())), ServerFriend::withUid);
        } else {
            // Without a phone, this emits the pending friend only if its uid is non-empty.
            // Otherwise it errors with MtcException.
            return Observable.just(pendingFriend).map(ServerFriend::checkUid);
        }
    }

    /**
     * The first argument is the value emitted by queryUid and becomes the uid.
     */
    private static ServerFriend withUid(String phone, ContextRequest request) throws Exception {
        return ((ServerFriend) request.getFirst()).setUid(phone);
    }

    private static ServerFriend checkUid(ServerFriend pendingFriend) throws Exception {
        if (TextUtils.isEmpty(pendingFriend.getUid())) {
            throw Exceptions.propagate(new MtcException());
        } else {
            return pendingFriend;
        }
    }

    public boolean isEmptyUid() {
        return UserIdUtils.isUid(R());
    }

    /**
     * Compares with the signed-in profile's uid. Two null uids also count as equal.
     */
    public boolean isSelf() {
        return TextUtils.equals(R(), JTProfileManager.getInstance().getUid());
    }

    public String getDisplayName() {
        return getDisplayNameOr(null);
    }

    /**
     * The contact name wins unless the record is pending or a blocked relation and has a real
     * name. A non-empty defaultName is then preferred over every stored field. The result is never
     * null: with nothing set it is "".
     */
    public String getDisplayNameOr(String defaultName) {
        // A name equal to the uid is treated as absent, so a bare uid is never shown as the real
        // name.
        String realName = (TextUtils.isEmpty(S()) || TextUtils.equals(S(), R())) ? null : S();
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
        } else if (!TextUtils.isEmpty(T())) {
            return T();
        } else if (!TextUtils.isEmpty(realName)) {
            return realName;
        } else if (!TextUtils.isEmpty(X())) {
            return X();
        } else if (!TextUtils.isEmpty(ao())) {
            return ao();
        } else {
            return "";
        }
    }

    /**
     * A non-empty phone wins. Otherwise the contact value is returned, taken from the same source
     * getDisplayNameOr uses, or "" when there is no contact.
     */
    public String getSubtitle() {
        if (!TextUtils.isEmpty(ao())) {
            return ao();
        }

        boolean isUsingContactList = isManaged();
        if (isUsingContactList && getContactList() != null && getContactList().size() > 0) {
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
            return !(getContacts() == null || getContacts().isEmpty() || getContacts().first() == null || TextUtils.isEmpty(((Contact) getContacts().first()).getValue()));
        } else {
            return !(contact == null || TextUtils.isEmpty(contact.getValue()));
        }
    }

    public boolean isPending() {
        return V() == 13;
    }

    public boolean isBlockedRelation() {
        return V() == 16;
    }

    /**
     * Writes the friend and relinks the records that refer to it: matching contacts and the
     * call-log relation. Links are set to realmFriend, the value copyToRealmOrUpdate returns, not
     * to the argument. Group members keep their link to the relation record (contact2), which the
     * relation sync keeps. Must run inside a write transaction.
     */
    public static ServerFriend saveFriend(Realm realm, ServerFriend friend) {
        ServerFriend realmFriend = realm.copyToRealmOrUpdate(friend);
        // 关联的contact更新
        for (Contact contact : realm.where(Contact.class)
                .isNull("serverFriend").beginGroup().equalTo("value", realmFriend.getUid()).or().equalTo("value", realmFriend.getPhone()).endGroup()
                .findAll()) {
            contact.setServerFriend(realmFriend);
        }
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
        return Observable.just(friend).map(ServerFriend::saveSync).compose(RxTransformers.applySchedulers());
    }

    /**
     * Emits the friend even when the write failed and was rolled back, so subscribers cannot tell
     * the two cases apart.
     */
    private static ServerFriend saveSync(ServerFriend friend) throws Exception {
        try (Realm realm = RealmProvider.getRealm()) {
            realm.beginTransaction();
            try {
                saveFriend(realm, friend);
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

    public static Observable<ServerFriend> updateAsync(ServerFriend friend) {
        return Observable.just(friend).map(ServerFriend::updateSync).compose(RxTransformers.applySchedulers());
    }

    /**
     * Same error handling as saveSync, but writes only the friend itself and relinks no members,
     * contacts or call logs.
     */
    private static ServerFriend updateSync(ServerFriend friend) throws Exception {
        try (Realm realm = RealmProvider.getRealm()) {
            realm.beginTransaction();
            try {
                // Sync fields are refreshed before the write so the stored copy carries them.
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

    /**
     * The argument is JSON parsed as BuddyRelationOkInfo. The observable always emits true and
     * completes, even if parsing throws. It never waits for or reports the background relation
     * check.
     */
    public static Observable<Boolean> checkBuddyRelation(String checkType) {
        return Observable.create(new CallbackSubscriber<Boolean, String, Void>(checkType) {

            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    long serverBaseTime = JTProfileManager.getInstance().getBuddyBaseTime();
                    BuddyRelationOkInfo localInfo = (BuddyRelationOkInfo) GsonUtils.fromJson(getFirstArg(), BuddyRelationOkInfo.class);
                    // A server base time of 0 or below, or one equal to the local base time, keeps
                    // the local update time. A newer base time starts a fire-and-forget check
                    // whose errors are dropped.
                    if (serverBaseTime > 0 && localInfo.getBaseTime() != serverBaseTime) {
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

    /**
     * Timestamp is in seconds with a fraction, e.g. 1500 ms gives 1.5.
     */
    public void refreshTimestamp() {
        setTimestamp(System.currentTimeMillis() / 1000d);
        // The return type of calculateTime picks the overload: h(int) sets onlineState, h(long)
        // sets createTime.
        h(FriendChecker.calculateTime(this));
    }

    /**
     * Status is made to mirror relationType, and weight to mirror timestamp.
     */
    public void refreshSyncFields() {
        setStatus(V());
        setWeight(ar());
    }

    /*--------------------  Parcelable   --------------------*/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(R());
        dest.writeString(S());
        dest.writeInt(V());
        dest.writeString(ad());
        dest.writeParcelable(contact, flags);
        dest.writeString(ao());
        dest.writeString(ap());
        dest.writeString(aq());
    }

    /*--------------------  RealmProxy   --------------------*/
    public void D(String phone) {
        this.phone = phone;
    }

    public void f(int relationType) {
        this.relationType = relationType;
    }

    public void g(int status) {
        this.status = status;
    }

    /**
     * g(int) writes status and g(long) writes serverTime. The argument type alone picks the field,
     * and the same holds for h, i and j.
     */
    public void g(long serverTime) {
        this.serverTime = serverTime;
    }

    public void h(int onlineState) {
        this.onlineState = onlineState;
    }

    public void h(long createTime) {
        this.createTime = createTime;
    }

    public void i(int flag) {
        this.flag = flag;
    }

    public void i(long updateTime) {
        this.updateTime = updateTime;
    }

    public void j(int visibility) {
        this.visibility = visibility;
    }

    public void j(long syncTime) {
        this.syncTime = syncTime;
    }

    public void k(long time) {
        this.expireTime = time;
    }

    public void A(String verifiedFlag) {
        this.verifiedFlag = verifiedFlag;
    }

    public void l(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void B(String packageName) {
        this.packageName = packageName;
    }

    public void C(String cloudId) {
        this.cloudId = cloudId;
    }

    public void E(String outPhone) {
        this.outPhone = outPhone;
    }

    public void F(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public void c(double timestamp) {
        this.timestamp = timestamp;
    }

    public void d(double weight) {
        this.weight = weight;
    }

    public String R() {
        return uid;
    }

    public void r(String uid) {
        this.uid = uid;
    }

    public String S() {
        return name;
    }

    public void s(String name) {
        this.name = name;
    }

    public String T() {
        return nickName;
    }

    public void t(String nickName) {
        this.nickName = nickName;
    }

    public String U() {
        return alias;
    }

    public void u(String alias) {
        this.alias = alias;
    }

    public String X() {
        return cyvabexId;
    }

    public void v(String guestId) {
        this.cyvabexId = guestId;
    }

    public String Y() {
        return thumbnailUrl;
    }

    public void w(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String Z() {
        return avatarUrl;
    }

    public void x(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMembers(RealmList members) {
        this.members = members;
    }

    public int aa() {
        return onlineState;
    }

    public long ab() {
        return serverTime;
    }

    public String ac() {
        return remark;
    }

    public void y(String remark) {
        this.remark = remark;
    }

    public String ad() {
        return version;
    }

    public void z(String version) {
        this.version = version;
    }

    public RealmList getContactList() {
        return contacts;
    }

    public void setContacts(RealmList contacts) {
        this.contacts = contacts;
    }

    public String ao() {
        return phone;
    }

    public String ap() {
        return outPhone;
    }

    public String aq() {
        return parentPhone;
    }

    public int V() {
        return relationType;
    }

    public int W() {
        return status;
    }

    public int ae() {
        return flag;
    }

    public long ag() {
        return createTime;
    }

    public long ah() {
        return updateTime;
    }

    public int af() {
        return visibility;
    }

    public long ai() {
        return syncTime;
    }

    public long aj() {
        return expireTime;
    }

    public String ak() {
        return verifiedFlag;
    }

    public long al() {
        return lastSeenTime;
    }

    public String am() {
        return packageName;
    }

    public String an() {
        return cloudId;
    }

    public double ar() {
        return timestamp;
    }

    public double as() {
        return weight;
    }
}
