/*
 * Stores one server-side buddy in Realm, keyed by uid, next to server copies of name, relation
 * type, mute and sticky (serverName, serverRelationType, serverMute, serverSticky) that the sync
 * methods overwrite from the local values. Realm fills two backlink lists from ContactRecord and
 * ServerMember rows whose serverFriend field points here. Unmanaged copies keep a single contact
 * field instead, so the display helpers pick their source by isManaged(). Static helpers build a
 * friend from loose fields and resolve a missing uid through UidLookup, by callback or by
 * Observable. saveFriend writes the row and relinks members, contacts and the conversation;
 * syncBuddyRelation checks a response's base time against the stored version.
 */
package com.zenrimex.cyvabex.contact2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.BuddyRelationOkInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.manager.BuddyUpdate;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.reactivex.Observable;
import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmResults;
import io.realm.ImportFlag;
import io.realm.Realm;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 服务器好友与联系人记录数据结构关系：1对多。 服务器好友与群成员数据结构关系：1对多。
 */
public class ServerFriend extends RealmObject {

    /**
     * Receives the result of resolveFriend: isNeedUpdate is false only when an existing friend was
     * passed in, and true for any buddy built from the loose fields.
     */
    public interface ResultCallback {
        void onSuccess(ServerFriend serverFriend, boolean isNeedUpdate);

        /**
         * errCode is the lookup's own error when the username lookup failed, or -1 when there was
         * neither a username nor a nonempty uid.
         */
        void onFailure(int errCode);
    }

    /**
     * saveFriend and updateAsync replace any stored row with the same uid through
     * copyToRealmOrUpdate, and the member, contact and conversation relinking all match on this
     * value.
     */
    @PrimaryKey
    private String uid;
    /**
     * After saveFriend this is never empty: an existing nonempty remark for the uid is kept,
     * otherwise a random UUID string is stored.
     */
    private String remark;
    private String name;
    /**
     * Holds the value syncServerName last copied from name; serverRelationType, serverMute and
     * serverSticky follow the same pattern, and updateAsync runs all four copies before each
     * write.
     */
    private String serverName;
    private String nickName;
    private String sortKey;
    private String phone;
    private String cyvabexId;
    /**
     * The constructor sets this to 15. getDisplayName lets the filtered name come first only when
     * the value is 13 or 16.
     */
    private int relationType;
    private int serverRelationType;
    private String thumbnailUrl;
    private String avatarUrl;
    private int onlineState;
    /**
     * Used while the object is unmanaged: copyWithContact puts a copied contact here, and
     * getDisplayName and getPhoneOrContactValue read it only when isManaged() is false.
     */
    private ContactRecord contact;
    /**
     * On a managed row Realm fills this with every ContactRecord whose serverFriend points here;
     * instances built with new keep the null set by the constructor.
     */
    @LinkingObjects("serverFriend")
    private RealmResults<ContactRecord> contacts;
    private String alias;
    private String note;
    /**
     * isMute treats only the value 1 as muted; 0 and any other value count as not muted. sticky
     * below follows the same rule through isSticky.
     */
    private int mute;
    private int serverMute;
    private int sticky;
    private int serverSticky;
    private long lastOnlineTime;
    private long onlineStateTime;
    private long familyDate;
    private long premiumDate;
    private long plusDate;
    private String tag;
    private String version;
    // Flag of the relation (1 marks a blocked one, as in the friend package's record).
    private int relationFlag;
    /**
     * saveFriend calls setFriend with the saved row on every ServerMember with a matching uid, and
     * this backlink lists those members on a managed row.
     */
    @LinkingObjects("serverFriend")
    private RealmResults<ServerMember> serverMembers;

    /**
     * A fresh instance has both relation types at 15, so isFriend and isBlocked are both false
     * until a relation type is set. Both backlink fields start null, so getContactList on a new
     * instance returns null.
     */
    public ServerFriend() {
        setRelationType(15);
        setServerRelationType(15);
        setContacts(null);
        setServerMembers(null);
    }

    public String getUid() {
        return realmGet$uid();
    }

    /**
     * Returns this so calls can be chained, as resolveFriendAsync does when it stores the resolved
     * uid.
     */
    public ServerFriend withUid(String uid) {
        setUid(uid);
        return this;
    }

    public String getRemark() {
        return realmGet$remark();
    }

    public void updateRemark(String remark) {
        setRemark(remark);
    }

    public String getName() {
        return realmGet$name();
    }

    public void updateName(String name) {
        setName(name);
    }

    public String getServerName() {
        return realmGet$serverName();
    }

    public void updateServerName(String serverName) {
        setServerName(serverName);
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public void updateNickName(String nickName) {
        setNickName(nickName);
    }

    public String getSortKey() {
        return realmGet$sortKey();
    }

    public void updateSortKey(String sortKey) {
        setSortKey(sortKey);
    }

    /**
     * Prefers phone, then cyvabexId, then uid, so a friend with both phone and cyvabexId is shown
     * by phone. Only the uid form passes a numeric kind.
     */
    public String getDisplayId() {
        if (!TextUtils.isEmpty(realmGet$phone())) {
            return UserIdUtils.formatUserUriX("phone", realmGet$phone());
        }
        if (!TextUtils.isEmpty(realmGet$cyvabexId())) {
            return UserIdUtils.formatUserUriX("username", realmGet$cyvabexId());
        }
        // The uid is passed on as stored, even when it is empty; only phone and cyvabexId are
        // checked for emptiness first.
        return UserIdUtils.formatUserUri(4, realmGet$uid());
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void updatePhone(String phone) {
        setPhone(phone);
    }

    public int getRelationType() {
        return realmGet$relationType();
    }

    public ServerFriend withRelationType(int relationType) {
        setRelationType(relationType);
        return this;
    }

    public ServerFriend withRelationFlag(int relationFlag) {
        // Sets the field directly, not through a setter, and the shown code has no getter for it;
        // copyWithContact does not carry it over, so a copy has 0.
        this.relationFlag = relationFlag;
        return this;
    }

    public int getServerRelationType() {
        return realmGet$serverRelationType();
    }

    public void updateServerRelationType(int serverRelationType) {
        setServerRelationType(serverRelationType);
    }

    public String getCyvabexId() {
        return realmGet$cyvabexId();
    }

    public void updateCyvabexId(String cyvabexId) {
        setCyvabexId(cyvabexId);
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    public void updateThumbnailUrl(String thumbnailUrl) {
        setThumbnailUrl(thumbnailUrl);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public void updateAvatarUrl(String avatarUrl) {
        setAvatarUrl(avatarUrl);
    }

    /**
     * Returns the backlink list itself, which is null on any instance built with new, including
     * the result of copyWithContact.
     */
    public RealmResults<ContactRecord> getContactList() {
        return getContacts();
    }

    /**
     * Checks the first linked contact's value, not its name. It is false on unmanaged instances
     * because contacts stays null there; the single contact field is not consulted.
     */
    public boolean hasContactName() {
        return getContactList() != null
                && !getContactList().isEmpty()
                && getContactList().first() != null
                && !TextUtils.isEmpty(getContactList().first().getValue());
    }

    public int getOnlineState() {
        return realmGet$onlineState();
    }

    public void updateOnlineState(int onlineState) {
        setOnlineState(onlineState);
    }

    public long getLastOnlineTime() {
        return realmGet$lastOnlineTime();
    }

    public void updateLastOnlineTime(long lastOnlineTime) {
        setLastOnlineTime(lastOnlineTime);
    }

    public long getOnlineStateTime() {
        return realmGet$onlineStateTime();
    }

    public void updateOnlineStateTime(long onlineStateTime) {
        setOnlineStateTime(onlineStateTime);
    }

    public String getTag() {
        return realmGet$tag();
    }

    public void updateTag(String tag) {
        setTag(tag);
    }

    public String getVersion() {
        return realmGet$version();
    }

    public void updateVersion(String version) {
        setVersion(version);
    }

    /**
     * Reads the contact field directly, not the backlinked contacts list that getContactList
     * returns.
     */
    public ContactRecord getContact() {
        return contact;
    }

    public void setContact(ContactRecord contact) {
        this.contact = contact;
    }

    /**
     * alias and note are read and written as plain fields and are not carried over by
     * copyWithContact, so a copy has null for both.
     */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isMute() {
        return realmGet$mute() == 1;
    }

    public int getMute() {
        return realmGet$mute();
    }

    public ServerFriend withMute(int mute) {
        setMute(mute);
        return this;
    }

    public boolean isSticky() {
        return realmGet$sticky() == 1;
    }

    public int getSticky() {
        return realmGet$sticky();
    }

    public ServerFriend withSticky(int sticky) {
        setSticky(sticky);
        return this;
    }

    public int getServerMute() {
        return realmGet$serverMute();
    }

    public void updateServerMute(int serverMute) {
        setServerMute(serverMute);
    }

    public int getServerSticky() {
        return realmGet$serverSticky();
    }

    public void updateServerSticky(int serverSticky) {
        setServerSticky(serverSticky);
    }

    public long getFamilyDate() {
        return realmGet$familyDate();
    }

    public void updateFamilyDate(long familyDate) {
        setFamilyDate(familyDate);
    }

    public long getPremiumDate() {
        return realmGet$premiumDate();
    }

    public void updatePremiumDate(long premiumDate) {
        setPremiumDate(premiumDate);
    }

    public long getPlusDate() {
        return realmGet$plusDate();
    }

    public void updatePlusDate(long plusDate) {
        setPlusDate(plusDate);
    }

    /**
     * Copies only nickname, avatar and version fields, the ones a property query reports. Name,
     * phone, remark, mute, sticky, presence and both relation types keep their current values.
     */
    public void updateFrom(BuddyUpdate buddyUpdate) {
        updateNickName(buddyUpdate.getNickName());
        updateThumbnailUrl(buddyUpdate.getAvatarSmall());
        updateAvatarUrl(buddyUpdate.getAvatarLarge());
        updateVersion(buddyUpdate.getVersion());
    }

    @Override
    public String toString() {
        // Prints every column except remark, relationFlag, alias, note, contact and the two
        // backlink lists.
        return "ServerFriend{" +
                "uid='" + realmGet$uid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", serverName='" + realmGet$serverName() + '\'' +
                ", nickName='" + realmGet$nickName() + '\'' +
                ", sortKey='" + realmGet$sortKey() + '\'' +
                ", phone='" + realmGet$phone() + '\'' +
                ", relationType=" + realmGet$relationType() +
                ", serverRelationType=" + realmGet$serverRelationType() +
                ", cyvabexId='" + realmGet$cyvabexId() + '\'' +
                ", version='" + realmGet$version() + '\'' +
                ", onlineState=" + realmGet$onlineState() +
                ", mute='" + realmGet$mute() + '\'' +
                ", sticky='" + realmGet$sticky() + '\'' +
                ", serverMute='" + realmGet$serverMute() + '\'' +
                ", serverSticky='" + realmGet$serverSticky() + '\'' +
                ", lastOnlineTime=" + realmGet$lastOnlineTime() +
                ", onlineStateTime=" + realmGet$onlineStateTime() +
                ", familyDate=" + realmGet$familyDate() +
                ", premiumDate=" + realmGet$premiumDate() +
                ", plusDate=" + realmGet$plusDate() +
                ", tag='" + realmGet$tag() + '\'' +
                ", thumbnailUrl='" + realmGet$thumbnailUrl() + '\'' +
                ", avatarUrl='" + realmGet$avatarUrl() + '\'' +
                '}';
    }

    /**
     * Prints only uid, the three name fields and both relation types.
     */
    public String toBriefString() {
        return "ServerFriend{" +
                "uid='" + realmGet$uid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", serverName='" + realmGet$serverName() + '\'' +
                ", nickName='" + realmGet$nickName() + '\'' +
                ", relationType=" + realmGet$relationType() +
                ", serverRelationType=" + realmGet$serverRelationType() +
                '}';
    }

    public ServerFriend copy() {
        return copyWithContact(true);
    }

    /**
     * Builds a new unmanaged ServerFriend field by field. alias, note and relationFlag are not
     * copied, so they are null, null and 0 on the result, and both backlink lists stay null from
     * the constructor.
     */
    public ServerFriend copyWithContact(boolean isCopyContact) {
        ServerFriend serverFriend = new ServerFriend();
        serverFriend.withUid(realmGet$uid());
        serverFriend.updateRemark(realmGet$remark());
        serverFriend.updateName(realmGet$name());
        serverFriend.updateServerName(realmGet$serverName());
        serverFriend.updateNickName(realmGet$nickName());
        serverFriend.updateSortKey(realmGet$sortKey());
        serverFriend.withRelationType(realmGet$relationType());
        serverFriend.updateServerRelationType(realmGet$serverRelationType());
        serverFriend.updatePhone(realmGet$phone());
        serverFriend.updateCyvabexId(realmGet$cyvabexId());
        serverFriend.updateThumbnailUrl(realmGet$thumbnailUrl());
        serverFriend.updateAvatarUrl(realmGet$avatarUrl());
        serverFriend.updateOnlineState(realmGet$onlineState());
        serverFriend.updateLastOnlineTime(realmGet$lastOnlineTime());
        serverFriend.updateOnlineStateTime(realmGet$onlineStateTime());
        serverFriend.updateTag(realmGet$tag());
        serverFriend.updateVersion(realmGet$version());
        // Starts from the source's contact field; when isCopyContact is true and the source has
        // linked contacts, the block below replaces it.
        serverFriend.setContact(contact);
        serverFriend.withMute(realmGet$mute());
        serverFriend.updateServerMute(realmGet$serverMute());
        serverFriend.withSticky(realmGet$sticky());
        serverFriend.updateServerSticky(realmGet$serverSticky());
        serverFriend.updateFamilyDate(realmGet$familyDate());
        serverFriend.updatePremiumDate(realmGet$premiumDate());
        serverFriend.updatePlusDate(realmGet$plusDate());
        // The copy cannot hold backlinks, so the first linked contact is copied into its single
        // contact field; getDisplayName reads that field on an unmanaged object.
        if (isCopyContact && getContacts() != null && getContacts().size() > 0) {
            // first(null) returns null instead of throwing when the collection is empty, which the
            // null check below handles.
            ContactRecord contactRecord = (ContactRecord) ((io.realm.OrderedRealmCollection) getContacts()).first(null);
            if (contactRecord != null) {
                serverFriend.setContact(contactRecord.copy());
            }
        }
        return serverFriend;
    }

    /**
     * ServerFriend + uid
     * 1。 如果有ServerFriend,用来构建好友信息
     * 2。 如果没有ServerFriend,而且uid有效，也用来构建好友信息
     * 3。 如果没有ServerFriend, uid也无效，用username来查找
     */
    @Deprecated
    public static void resolveFriend(ServerFriend friend, String uid, String username, String nickName,
                                     String thumbnailUrl, String avatarUrl, String phone, String cyvabexId,
                                     ResultCallback callback) {
        if (friend != null) {
            callback.onSuccess(friend, false);
            return;
        }
        // The built buddy keeps the given uid as is, which may be null, empty or not a valid uid.
        ServerFriend buddy = ServerFriend.createFriend(uid, nickName, thumbnailUrl, avatarUrl, phone, cyvabexId);
        // A uid that passes isUid is used straight away, and username is never consulted.
        if (UserIdUtils.isUid(buddy.getUid())) {
            callback.onSuccess(buddy, true);
        } else {
            if (!TextUtils.isEmpty(username)) {
                UidLookup.findUids(new UidLookup.UidCallback() {
                    @Override
                    public void onSuccess(Map<String, String> uidMap) {
                        // Replaces whatever uid was passed in with the uid the lookup mapped to
                        // username.
                        buddy.withUid(uidMap.get(username));
                        callback.onSuccess(buddy, true);
                    }

                    @Override
                    public void onFailed(int error, Map<String, String> uidMap) {
                        // When the lookup fails, a nonempty original uid that failed isUid still
                        // counts as success.
                        if (!TextUtils.isEmpty(buddy.getUid())) {
                            callback.onSuccess(buddy, true);
                        } else {
                            callback.onFailure(error);
                        }
                    }
                }, username);
            } else {
                // Without a username, any nonempty uid is accepted even though it failed isUid
                // above.
                if (!TextUtils.isEmpty(buddy.getUid())) {
                    callback.onSuccess(buddy, true);
                } else {
                    // -1 marks that neither a username nor any uid was available.
                    callback.onFailure(-1);
                }
            }
        }
    }

    /**
     * {@link #resolveFriend} 的 Observable 版本，找不到 uid 时以错误结束。
     */
    public static Observable<ServerFriend> resolveFriendAsync(
            ServerFriend existingFriend, String uid, String username, 
            String nickName, String thumbnailUrl, String avatarUrl, 
            String phone, String cyvabexId) {
        if (existingFriend != null) {
            return Observable.just(existingFriend);
        }
        ServerFriend buddy = createFriend(uid, nickName, thumbnailUrl, avatarUrl, phone, cyvabexId);
        if (UserIdUtils.isUid(buddy.getUid())) {
            return Observable.just(buddy);
        }
        // Zips the lookup result with a one-item pair of the buddy and username. The uid mapped to
        // username wins, and the buddy's own uid is the fallback.
        if (!TextUtils.isEmpty(username)) {
            return Observable.just(username)
                    .flatMap(un -> UidLookup.findUidMap(new String[]{un}))
                    .zipWith(Observable.just(new Pair<>(buddy, username)), (uidMap, pair) -> {
                        String resolvedUid = uidMap.get(pair.getSecond());
                        if (TextUtils.isEmpty(resolvedUid)) {
                            resolvedUid = pair.getFirst().getUid();
                        }
                        if (TextUtils.isEmpty(resolvedUid)) {
                            // Exceptions.propagate lets the CodedException leave the lambda, so
                            // the Observable ends with an error when neither the lookup nor the
                            // input gave a uid.
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException());
                        }
                        return pair.getFirst().withUid(resolvedUid);
                    });
        } else {
            // Without a username, the input that failed isUid is still emitted as long as its uid
            // is nonempty; an empty uid ends the stream with an error.
            return Observable.just(buddy)
                    .map(b -> {
                        if (TextUtils.isEmpty(b.getUid())) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException());
                        }
                        return b;
                    });
        }
    }

    /**
     * 根据 uid 创建 ServerFriend
     */
    static ServerFriend createFriend(String uid, String nickName, String thumbnailUrl, String avatarUrl,
                                     String phone, String cyvabexId) {
        // Only these six fields are set. Everything else keeps the constructor defaults, including
        // relation type 15 and null name, remark and backlinks.
        ServerFriend buddy = new ServerFriend();
        buddy.withUid(uid);
        buddy.updateNickName(nickName);
        buddy.updateThumbnailUrl(thumbnailUrl);
        buddy.updateAvatarUrl(avatarUrl);
        buddy.updatePhone(phone);
        buddy.updateCyvabexId(cyvabexId);
        return buddy;
    }

    public boolean isUidValid() {
        return UserIdUtils.isUid(realmGet$uid());
    }

    public boolean isRelationType13() {
        return realmGet$relationType() == 13;
    }

    public boolean isRelationType16() {
        return realmGet$relationType() == 16;
    }

    /** Relation type 13 is a friend (the friend list queries it). */
    public boolean isFriend() {
        return isRelationType13();
    }

    /** Relation type 16 is a blocked relation (the blacklist queries it). */
    public boolean isBlocked() {
        return isRelationType16();
    }

    /** A blocked relation is hidden; every other relation is shown. */
    public boolean isVisible() {
        return !isBlocked();
    }

    /** Online state 3 means online right now (see MtcUserManager.saveOnlineStatus). */
    public boolean isOnline() {
        return getOnlineState() == 3;
    }

    /**
     * 判断 uid 是否是我自己的 uid
     */
    public boolean isSelf() {
        // Compares against the signed-in profile's uid; TextUtils.equals treats two null values as
        // equal.
        return TextUtils.equals(realmGet$uid(), ProfileManager.getInstance().getUid());
    }

    /**
     * Each sync method copies one local field into its server counterpart. updateAsync calls all
     * four just before writing, so the stored server values match the local ones.
     */
    public void syncServerRelationType() {
        updateServerRelationType(getRelationType());
    }

    public void syncServerName() {
        updateServerName(getName());
    }

    public void syncServerMute() {
        updateServerMute(getMute());
    }

    public void syncServerSticky() {
        updateServerSticky(getSticky());
    }

    /**
     * 获取显示名称
     */
    public String getDisplayName() {
        // The name counts only when it is nonempty and differs from the uid. For example, name
        // "u1" with uid "u1" gives null here, and later steps decide.
        String displayName = (TextUtils.isEmpty(realmGet$name()) || TextUtils.equals(realmGet$name(), realmGet$uid())) ? null : realmGet$name();
        // Only relation types 13 and 16 let the filtered name win first. For example, type 15 with
        // name "Ann", empty nickName and no contacts reaches the displayName branch below and
        // still returns "Ann".
        if (isRelationType13() || isRelationType16()) {
            if (!TextUtils.isEmpty(displayName)) {
                return displayName;
            }
        }
        // Contact name comes next. Depending on isManaged(), it is read from the first list entry or from
        // the single contact field.
        if (isManaged() && getContacts() != null && getContacts().size() > 0) {
            String name = ((ContactRecord) getContacts().get(0)).getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } else if (!isManaged() && contact != null) {
            String name = contact.getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        //nick name
        if (!TextUtils.isEmpty(realmGet$nickName())) {
            return realmGet$nickName();
        } else if (!TextUtils.isEmpty(displayName)) {
            //displayName
            return displayName;
        } else if (!TextUtils.isEmpty(realmGet$cyvabexId())) {
            //userName
            return realmGet$cyvabexId();
        } else if (!TextUtils.isEmpty(realmGet$phone())) {
            return realmGet$phone();
        } else {
            return "";
        }
    }

    /**
     * 获取手机号，没有时取联系人的值
     */
    public String getPhoneOrContactValue() {
        // Own phone wins when nonempty. Otherwise the first linked contact's value (managed) or
        // the contact field's value (unmanaged) is returned without an emptiness check. "" comes
        // back only when no contact exists.
        if (!TextUtils.isEmpty(realmGet$phone())) {
            return realmGet$phone();
        }
        if (isManaged() && getContacts() != null && getContacts().size() > 0) {
            return ((ContactRecord) getContacts().get(0)).getValue();
        }
        if (!isManaged() && contact != null) {
            return contact.getValue();
        }
        return "";
    }

    /**
     * Performs Realm writes, so it must run inside a write transaction already open on realm, as
     * saveAsync opens one.
     */
    public static ServerFriend saveFriend(Realm realm, ServerFriend pendingFriend) {
        // Finds a stored row for this uid with a nonempty remark, so that remark survives the
        // overwrite below; pendingFriend's own remark is replaced in both branches.
        ServerFriend placeHolder = realm.where(ServerFriend.class)
                .equalTo("uid", pendingFriend.getUid())
                .isNotNull("remark")
                .isNotEmpty("remark")
                .findFirst();

        if (placeHolder != null) {
            pendingFriend.updateRemark(placeHolder.getRemark());
        } else {
            pendingFriend.updateRemark(UUID.randomUUID().toString());
        }
        // copyToRealmOrUpdate overwrites any row with this uid and returns the managed instance.
        // The relinking below uses that instance, not pendingFriend.
        ServerFriend savedFriend = realm.copyToRealmOrUpdate(pendingFriend, new ImportFlag[0]);
        // Points every group member with the same uid at the saved friend, including members
        // already linked elsewhere.
        for (Iterator iterator = realm.where(ServerMember.class).equalTo("uid", savedFriend.getUid()).findAll().iterator(); iterator.hasNext(); ) {
            ServerMember member = (ServerMember) iterator.next();
            member.setFriend(savedFriend);
        }
        // Only contact records with no serverFriend yet are attached, matching value against
        // either the uid or the phone; a record linked to another friend is left unchanged.
        for (Iterator iterator = realm.where(ContactRecord.class)
                .isNull("serverFriend").beginGroup().equalTo("value", savedFriend.getUid()).or().equalTo("value", savedFriend.getPhone()).endGroup().findAll()
                .iterator(); iterator.hasNext(); ) {
            ContactRecord record = (ContactRecord) iterator.next();
            record.setServerFriend(savedFriend);
        }
        // Looks up a conversation by pendingFriend's uid and links it to the managed saved row as
        // well.
        Conversation conversation = ConversationManager.findConversation(realm, pendingFriend.getUid(), null);
        if (conversation != null) {
            conversation.setServerFriendValue(savedFriend);
        }
        return savedFriend;
    }

    /**
     * Runs saveFriend in its own transaction on a realm from RealmHelper and always closes that
     * realm. A failure cancels the transaction and is not passed on, so subscribers still receive
     * the friend they passed in.
     */
    public static Observable<ServerFriend> saveAsync(ServerFriend friend) {
        return Observable.just(friend)
                .map(weakRef -> {
                    Realm realm = RealmHelper.getRealm();
                    try {
                        realm.beginTransaction();
                        try {
                            saveFriend(realm, weakRef);
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    } finally {
                        realm.close();
                    }
                    // Emits the input object, not the managed copy saveFriend created.
                    return weakRef;
                })
                .compose(RxDisposables.defaultSchedulerToMain());
    }

    /**
     * Copies the four local values into their server fields, then writes the object over any row
     * with its uid. Unlike saveAsync, it writes the object's own remark as is and does no member,
     * contact or conversation relinking. A failed write is cancelled and not reported.
     */
    public static Observable<ServerFriend> updateAsync(ServerFriend friend) {
        return Observable.just(friend)
                .map(weakRef -> {
                    Realm realm = RealmHelper.getRealm();
                    try {
                        realm.beginTransaction();
                        try {
                            // These sync calls must run before copyToRealmOrUpdate, or the written
                            // row would keep the older server values.
                            weakRef.syncServerName();
                            weakRef.syncServerRelationType();
                            weakRef.syncServerMute();
                            weakRef.syncServerSticky();
                            realm.copyToRealmOrUpdate(weakRef, new ImportFlag[0]);
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    } finally {
                        realm.close();
                    }
                    return weakRef;
                })
                .compose(RxDisposables.defaultSchedulerToMain());
    }

    /**
     * Parses a relation response and compares its base time with the stored version. It emits true
     * and completes on every path, including the early return, because both calls sit in the outer
     * finally.
     */
    public static Observable<Boolean> syncBuddyRelation(String response) {
        return Observable.create(new CallbackSubscriber<Boolean, String, Void>(response) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) {
                try {
                    Realm realm = RealmHelper.getRealm();
                    try {
                        // A stored version of 0 or less skips the comparison, so the response's
                        // update time is saved directly.
                        long baseTime = RelationSync.loadVersion(realm);
                        BuddyRelationOkInfo data = GsonUtils.fromJson(getFirstArg(), BuddyRelationOkInfo.class);

                        // Example: stored 100 with response baseTime 120 starts a fetch from 100
                        // and saves nothing here, while stored 100 with baseTime 100 saves the
                        // response's updateTime.
                        if (baseTime > 0 && data.getBaseTime() != baseTime) {
                            // The fetch turns any error into an empty stream, and the subscription
                            // is not kept.
                            BuddyRelationSync.fetchRelationList(baseTime).onErrorResumeNext(Observable.empty()).subscribe();
                            // This return still runs both finally blocks, so the realm is closed
                            // and true is emitted.
                            return;
                        }

                        realm.beginTransaction();
                        try {
                            // The response's update time becomes the new version, so the next
                            // response's baseTime is compared against it. A failed save is
                            // cancelled without being reported.
                            RelationSync.saveVersion(realm, data.getUpdateTime());
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                } finally {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        }).compose(RxDisposables.defaultSchedulerToMain());
    }

    // Generated Realm Accessors

    public String realmGet$uid() {
        return uid;
    }

    public String realmGet$remark() {
        return remark;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$serverName() {
        return serverName;
    }

    public String realmGet$nickName() {
        return nickName;
    }

    public String realmGet$sortKey() {
        return sortKey;
    }

    public String realmGet$phone() {
        return phone;
    }

    public int realmGet$relationType() {
        return relationType;
    }

    /**
     * Only the constructor calls this here, with null.
     */
    public void setContacts(RealmResults contacts) {
        this.contacts = contacts;
    }

    public int realmGet$serverRelationType() {
        return serverRelationType;
    }

    public String realmGet$cyvabexId() {
        return cyvabexId;
    }

    public String realmGet$thumbnailUrl() {
        return thumbnailUrl;
    }

    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    public int realmGet$onlineState() {
        return onlineState;
    }

    public long realmGet$lastOnlineTime() {
        return lastOnlineTime;
    }

    public long realmGet$onlineStateTime() {
        return onlineStateTime;
    }

    public String realmGet$tag() {
        return tag;
    }

    public String realmGet$version() {
        return version;
    }

    public int realmGet$mute() {
        return mute;
    }

    public int realmGet$serverMute() {
        return serverMute;
    }

    public int realmGet$sticky() {
        return sticky;
    }

    public int realmGet$serverSticky() {
        return serverSticky;
    }

    public long realmGet$familyDate() {
        return familyDate;
    }

    public long realmGet$premiumDate() {
        return premiumDate;
    }

    public long realmGet$plusDate() {
        return plusDate;
    }

    public RealmResults getContacts() {
        return contacts;
    }

    public void setServerMembers(RealmResults serverMembers) {
        this.serverMembers = serverMembers;
    }

    public void setLastOnlineTime(long lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    public void setOnlineStateTime(long onlineStateTime) {
        this.onlineStateTime = onlineStateTime;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setFamilyDate(long familyDate) {
        this.familyDate = familyDate;
    }

    public void setServerRelationType(int serverRelationType) {
        this.serverRelationType = serverRelationType;
    }

    public void setPremiumDate(long premiumDate) {
        this.premiumDate = premiumDate;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public void setPlusDate(long plusDate) {
        this.plusDate = plusDate;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setServerMute(int serverMute) {
        this.serverMute = serverMute;
    }

    public void setSticky(int sticky) {
        this.sticky = sticky;
    }

    public void setServerSticky(int serverSticky) {
        this.serverSticky = serverSticky;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCyvabexId(String cyvabexId) {
        this.cyvabexId = cyvabexId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
