/*
 * Opens a per-user Realm database and brings its schema up to version 107. getRealm picks the file
 * name from the current profile's uid, and may first rename a legacy file named after the
 * profile's other id. It caches one RealmConfiguration per file name in a static map, compacts the
 * file when that configuration is first built, and returns a new instance. The nested Migration
 * runs every version step from the stored version up to the target in ascending order. Each step
 * adds, removes or renames fields, or rewrites rows through small per-object helpers passed to
 * transform. executeTransaction and deleteRealmFile each open a Realm through getRealm and close
 * it before returning.
 */
package com.zenrimex.cyvabex.realm;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.cyvabex.ui.UiUtils;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmHelper {

    /**
     * One configuration per realm file name. getRealm reads it without locking and only writes it
     * inside the class lock, so at most one configuration is built per file name in a process.
     */
    private static HashMap<String, RealmConfiguration> sRealmConfig = new HashMap<>();

    /**
     * Realm calls migrate when a file's stored schema version is lower than the configured one.
     * Each case below performs the change for exactly one target version, and later cases assume
     * every earlier one has already run on the same file.
     */
    private static class Migration implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();
            // Steps run in ascending version order, whatever order the cases appear in. For
            // example, a file at 100 opened with 107 runs 101, 102 and so on up to 107. A version
            // with no case, such as 76 or 69, matches nothing and makes no change.
            for (int v = ((int) oldVersion) + 1; v <= newVersion; v++) {
                switch (v) {
                    case 107:
                        // Version 107: a new table keyed by a string uuid; existing data is not
                        // touched.
                        schema.create("ConfScheduledLog")
                                .addField("uuid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("confNumber", String.class)
                                .addField("title", String.class)
                                .addField("chairmanUid", String.class)
                                .addField("chairmanName", String.class)
                                .addField("startTime", long.class)
                                .addField("duration", int.class)
                                .addField("expirationTime", long.class)
                                .addField("state", int.class);
                        break;
                    case 106:
                        // Deletes every MessageChat row whose background is null, empty or one of
                        // the two default theme values, so only rows holding some other background
                        // remain.
                        realm.where("MessageChat")
                                .isNull("background")
                                .or()
                                .isEmpty("background")
                                .or()
                                .equalTo("background", "theme_background_default")
                                .or()
                                .equalTo("background", "theme_background_default_dark")
                                .findAll()
                                .deleteAllFromRealm();
                        break;
                    case 105:
                        // The chained conditions are combined with AND. Only incoming CallLog rows
                        // of type 1 or 0 whose uid is null qualify, and they get an empty uid
                        // instead of null.
                        for (DynamicRealmObject callLog : realm.where("CallLog")
                                .isNull("uid")
                                .equalTo("incoming", true)
                                .in("type", new Integer[]{1, 0})
                                .findAll()) {
                            callLog.setString("uid", "");
                        }
                        break;
                    case 104:
                        // Adding a long field gives every existing ServerFriend the value 0.
                        schema.get("ServerFriend").addField("familyDate", long.class);
                        break;
                    case 103:
                        schema.get("ServerPeople").addField("joinTime", long.class);
                        break;
                    case 102:
                        // ServerFamily is created before ServerPeople because ServerPeople takes a
                        // link to it. ServerFriend already exists from version 3.
                        schema.create("ServerFamily")
                                .addField("orgId", int.class, FieldAttribute.PRIMARY_KEY)
                                .addField("orgName", String.class)
                                .addField("orgClass", String.class)
                                .addField("maxMemberNum", int.class)
                                .addField("expireTime", long.class)
                                .addField("isActive", boolean.class);
                        schema.create("ServerPeople")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("uid", String.class)
                                .addField("memberStatus", int.class)
                                .addField("memberName", String.class)
                                .addRealmObjectField("serverFriend", schema.get("ServerFriend"))
                                .addRealmObjectField("serverFamily", schema.get("ServerFamily"));
                        break;
                    case 101:
                        // Rewrites plain local file paths inside each CallLog's JSON content as
                        // file URIs.
                        schema.get("CallLog").transform(RealmHelper.Migration::fixLocalFileUris);
                        break;
                    case 100:
                        // Renames callId in four classes. Step 18, which reads Conversation's
                        // callId through copyLastCallLogFields, always runs before this step, so
                        // it still sees the old name.
                        schema.get("CallLog").renameField("callId", "serverCallId");
                        schema.get("CallConversation").renameField("callId", "serverCallId");
                        schema.get("OutConversation").renameField("callId", "serverCallId");
                        schema.get("Conversation").renameField("callId", "serverCallId");
                        break;
                    case 99:
                        // Runs after step 88 has remapped states, so it sees the values
                        // mapCallState produced.
                        schema.get("CallLog").transform(RealmHelper.Migration::setBlockedState);
                        break;
                    case 98:
                        schema.get("RecollectionItem").addField("fileSelfKey", String.class);
                        break;
                    case 97:
                        schema.get("CallLog").addField("userData", String.class);
                        break;
                    case 96:
                        schema.create("ThirdPartServerFriend")
                                .addField("uri", String.class, FieldAttribute.PRIMARY_KEY)
                                .addRealmObjectField("serverFriend", schema.get("ServerFriend"));
                        break;
                    case 95:
                        // Blanks phone values that contain nothing recognisable as a phone number.
                        // Empty phones are left as they are.
                        schema.get("ServerFriend").transform(RealmHelper.Migration::clearInvalidPhone);
                        break;
                    case 94:
                        // Removes ServerFriendNewHistory rows that have an empty uid or no linked
                        // ServerFriend.
                        realm.where("ServerFriendNewHistory")
                                .isEmpty("uid")
                                .or()
                                .isNull("serverFriend")
                                .findAll()
                                .deleteAllFromRealm();
                        break;
                    case 93:
                        schema.get("CallLog").transform(RealmHelper.Migration::fillEmptyContent);
                        break;
                    case 92:
                        // The two fields are added before transform in the same chain, because
                        // linkConversation writes both of them for every row.
                        schema.get("ServerFriendNewHistory")
                                .addField("uid", String.class)
                                .addRealmObjectField("conversation", schema.get("Conversation"))
                                .transform(RealmHelper.Migration::linkConversation);
                        break;
                    case 91:
                        schema.get("CallLog").transform(RealmHelper.Migration::fixCallState);
                        break;
                    case 90:
                        // Every existing emoji starts with a count of 1.
                        schema.get("RecentEmoji")
                                .addField("clickCount", long.class)
                                .transform(RealmHelper.Migration::setClickCount);
                        break;
                    case 89:
                        schema.create("RecentEmoji")
                                .addField("emoji", String.class)
                                .addField("timestamp", long.class);
                        break;
                    case 88:
                        // Existing CallLog states are remapped one-to-one by mapCallState.
                        // Unlisted states keep their value.
                        schema.get("CallLog").transform(RealmHelper.Migration::mapCallState);
                        break;
                    case 87:
                        schema.get("ServerFriend").transform(RealmHelper.Migration::setDefaultRelationTypes);
                        break;
                    case 86:
                        schema.get("ServerFriend")
                                .addField("premiumDate", long.class)
                                .addField("plusDate", long.class);
                        break;
                    case 85:
                        // The order in this chain matters. msgId must exist before fillMsgId
                        // writes it, and messageId is removed only after the transform has read
                        // it.
                        schema.get("CallLog")
                                .addField("msgId", int.class)
                                .transform(RealmHelper.Migration::fillMsgId)
                                .removeField("messageId");
                        break;
                    case 84:
                        // The group keeps the OR inside the name tests, so the source condition
                        // applies to both. Only rows from that source whose name is null or empty
                        // are deleted.
                        realm.where("RecommendContact")
                                .equalTo("source", "from_new_contact")
                                .beginGroup()
                                .isNull("name")
                                .or()
                                .isEmpty("name")
                                .endGroup()
                                .findAll()
                                .deleteAllFromRealm();
                        break;
                    case 83:
                        // An outgoing Conversation at state 104 is moved to 105 only when a
                        // CallLog with the same uid and timestamp is already at 105. With no such
                        // log it is skipped.
                        for (DynamicRealmObject conversation : realm.where("Conversation")
                                .equalTo("incoming", false)
                                .equalTo("state", 104).findAll()) {
                            DynamicRealmObject callLog = realm.where("CallLog")
                                    .equalTo("uid", conversation.getString("uid"))
                                    .equalTo("timestamp", conversation.getLong("timestamp"))
                                    .equalTo("state", 105)
                                    .findFirst();
                            if (callLog == null) {
                                continue;
                            }
                            conversation.setInt("state", 105);
                        }
                        break;
                    case 82:
                        //把call log的已读状态更新为会话已读
                        List<String> uidList = Lists.newArrayList();
                        for (DynamicRealmObject conversation : realm.where("Conversation")
                                .equalTo("read", true)
                                .equalTo("unreadCount", 0).findAll()) {
                            // Conversations that are read and have no unread messages give the
                            // uids whose logs are then marked read.
                            uidList.add(conversation.getString("uid"));
                        }
                        // The size check keeps in() from being called with an empty array.
                        if (uidList.size() > 0) {
                            for (DynamicRealmObject call : realm.where("CallLog")
                                    .equalTo("read", false)
                                    .in("uid", uidList.toArray(new String[0])).findAll()) {
                                call.setBoolean("read", true);
                            }
                        }
                        break;
                    case 81:
                        // addField returns ServerFriend's schema, so the transform runs over every
                        // ServerFriend and gives each one its own random UUID.
                        RealmObjectSchema pidField = schema.get("ServerFriend").addField("pid", String.class);
                        pidField.transform(RealmHelper.Migration::assignPid);
                        break;
                    case 80:
                        schema.create("MessageChat")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("background", String.class);
                        break;
                    case 79:
                        // Links each Conversation to either its ServerGroup or its ServerFriend,
                        // depending on whether the uid is a group id. When no row matches,
                        // findFirst gives null and the link is set to null. The serverGroup field
                        // this needs was added in step 78.
                        for (DynamicRealmObject conversation : realm.where("Conversation").findAll()) {
                            String uid = conversation.getString("uid");
                            if (UserIdUtils.isGroupId(uid)) {
                                DynamicRealmObject serverGroup = realm.where("ServerGroup")
                                        .equalTo("id", uid)
                                        .findFirst();
                                conversation.setObject("serverGroup", serverGroup);
                            } else {
                                DynamicRealmObject serverFriend = realm.where("ServerFriend")
                                        .equalTo("uid", uid)
                                        .findFirst();
                                conversation.setObject("serverFriend", serverFriend);
                            }
                        }
                        break;
                    case 78:
                        // 免打扰，贴顶
                        schema.get("ServerFriend")
                                .addField("mute", int.class)
                                .addField("serverMute", int.class)
                                .addField("sticky", int.class)
                                .addField("serverSticky", int.class);
                        schema.get("ServerGroup")
                                .addField("tag", String.class)
                                .addField("mute", int.class)
                                .addField("sticky", int.class);
                        schema.get("Conversation")
                                .addField("mute", int.class)
                                .addField("sticky", int.class)
                                .addRealmObjectField("serverGroup", schema.get("ServerGroup"));
                        break;
                    case 77:
                        // Changing the type this way drops every stored version value. Rows get
                        // the default of the new String field.
                        schema.get("ServerFriend")
                                .removeField("version")
                                .addField("version", String.class);
                        break;
                    case 75:
                        schema.get("Conversation")
                                .addField("senderUid", String.class);
                        break;
                    case 74:
                        schema.get("ServerFriend")
                                .transform(RealmHelper.Migration::syncAvatarUrls);
                        break;
                    case 73:
                        schema.get("ServerFriend")
                                .addField("version", long.class);
                        break;
                    case 72:
                        // Replaces ServerGroup's members list with a link from each member back to
                        // its group. The field is added first, then the links are copied from the
                        // list. Members that belong to no group are deleted, and the list field is
                        // removed last because the loop reads it.
                        schema.get("ServerMember")
                                .addRealmObjectField("serverGroup", schema.get("ServerGroup"));
                        for (DynamicRealmObject serverGroup : realm.where("ServerGroup").findAll()) {
                            for (DynamicRealmObject serverMember : serverGroup.getList("members")) {
                                serverMember.setObject("serverGroup", serverGroup);
                            }
                        }
                        realm.where("ServerMember")
                                .isNull("serverGroup")
                                .findAll()
                                .deleteAllFromRealm();
                        schema.get("ServerGroup").removeField("members");
                        break;
                    case 71:
                        schema.get("ServerFriend")
                                .addField("tag", String.class);
                        break;
                    case 70:
                        schema.get("ServerFriend")
                                .transform(RealmHelper.Migration::setDefaultRelationType);
                        break;
                    case 68:
                        // The deletion happens only when the app reports kids mode at the moment
                        // of migrating. Otherwise this step changes nothing.
                        if (App.isKidsMode()) {
                            realm.where("RecommendContact")
                                    .findAll()
                                    .deleteAllFromRealm();
                        }
                        break;
                    case 66:
                        // 删除缩略图不存在的消息，并修正缩略图路径
                        List<Integer> ids = Lists.newArrayList();
                        // A type-6 log is kept only when its content parses as JSON and
                        // thumbnailLocalPath names a file longer than zero bytes. Logs that fail
                        // to parse, have no path, or point at a missing or empty file all have
                        // their logId collected for deletion.
                        RealmResults<DynamicRealmObject> results = realm.where("CallLog")
                                .equalTo("type", 6)
                                .findAll();
                        for (DynamicRealmObject callLog : results) {
                            try {
                                JSONObject json = new JSONObject(callLog.getString("content"));
                                String localPath = json.optString("thumbnailLocalPath");
                                if (!TextUtils.isEmpty(localPath) && new File(localPath).length() > 0) {
                                    continue;
                                }
                            } catch (JSONException ignored) {
                            }
                            // JSON errors fall through to this line, so unparsable content counts
                            // as a missing thumbnail.
                            ids.add(callLog.getInt("logId"));
                        }
                        if (ids.size() > 0) {
                            realm.where("CallLog")
                                    .in("logId", ids.toArray(new Integer[0]))
                                    .findAll()
                                    .deleteAllFromRealm();
                        }
                        // When the storage directory is empty, no path rewrite is attempted. The
                        // remaining logs keep their paths and the deletion above still applies.
                        String newPath = UiUtils.getStorageDir(App.getInstance());
                        if (!TextUtils.isEmpty(newPath)) {
                            schema.get("CallLog")
                                    .transform(callLog -> fixThumbnailPath(newPath, callLog));
                        }
                        break;
                    case 65:
                        schema.get("ServerFriend")
                                .addField("avatarUrl", String.class)
                                .transform(RealmHelper.Migration::copyThumbnailToAvatar);
                        break;
                    case 64:
                        schema.get("RecommendContact")
                                .transform(RealmHelper.Migration::removeSelfRecommend);
                        break;
                    case 63:
                        schema.get("ServerFriend")
                                .addField("lastOnlineTime", long.class);
                        break;
                    case 62:
                        schema.get("ServerFriend")
                                .transform(RealmHelper.Migration::clearInvalidCyvabexIdOnServer);
                        break;
                    case 61:
                        schema.get("RecommendContact")
                                .transform(RealmHelper.Migration::removeInvalidRecommend);
                        break;
                    case 60:
                        // Drops the field added in step 25, together with its values.
                        schema.get("ServerGroup").removeField("forceUpdateFlag");
                        break;
                    case 59:
                        // Every existing Conversation is marked read.
                        schema.get("Conversation")
                                .transform(RealmHelper.Migration::markConversationRead);
                        break;
                    case 58:
                        schema.get("Conversation").removeField("viewed");
                        break;
                    case 57:
                        schema.get("RecommendContact")
                                .addField("read", boolean.class)
                                .transform(RealmHelper.Migration::markRecommendRead);
                        break;
                    case 56:
                        // 删除uid与其他好友手机号相同的好友
                        List<String> needRemoveUids = Lists.newArrayList();
                        // The candidates are all friends except the system user and any uid
                        // starting with 9999_. A candidate is removed when a different friend's
                        // phone equals the candidate's uid. The phone field this relies on exists
                        // since step 48.
                        RealmResults<DynamicRealmObject> serverFriends = realm.where("ServerFriend")
                                .not()
                                .beginGroup()
                                .equalTo("uid", UserIdUtils.getSystemUserId())
                                .or()
                                .like("uid", "9999_*")
                                .endGroup()
                                .findAll();
                        for (DynamicRealmObject serverFriend : serverFriends) {
                            String uid = serverFriend.getString("uid");
                            DynamicRealmObject cyvabexContact = realm.where("ServerFriend")
                                    .notEqualTo("uid", uid)
                                    .equalTo("phone", uid).findFirst();
                            if (cyvabexContact == null) {
                                continue;
                            }
                            needRemoveUids.add(uid);
                        }
                        if (needRemoveUids.size() > 0) {
                            realm.where("ServerFriend")
                                    .in("uid", needRemoveUids.toArray(new String[0]))
                                    .findAll()
                                    .deleteAllFromRealm();
                        }
                        break;
                    case 55:
                        // The limit is the updateTime of the RecommendContactInfo row of type 1.
                        // It stays 0 when that row is missing, so then only rows with a negative
                        // createDate become checked.
                        long createDateLimit = 0;
                        DynamicRealmObject contactInfo = realm.where("RecommendContactInfo")
                                .equalTo("type", 1).findFirst();
                        if (contactInfo != null) {
                            createDateLimit = contactInfo.getLong("updateTime");
                        }
                        // createDateLimit is reassigned above, so the lambda captures this final
                        // copy instead.
                        long finalCreateDateLimit = createDateLimit;
                        schema.get("RecommendContact")
                                .addField("checked", boolean.class)
                                .transform(obj -> markChecked(finalCreateDateLimit, obj));
                        break;
                    case 54:
                        schema.get("Conversation")
                                .addField("viewed", boolean.class);
                        break;
                    case 53:
                        schema.create("ServerFriendNewHistory")
                                .addRealmObjectField("serverFriend", schema.get("ServerFriend"))
                                .addField("timestamp", long.class);
                        break;
                    case 52:
                        schema.create("RecommendContactInfo")
                                .addField("type", int.class, FieldAttribute.PRIMARY_KEY)
                                .addField("updateTime", long.class);
                        break;
                    case 51:
                        schema.get("ServerFriend")
                                .addField("onlineState", int.class)
                                .addField("onlineStateTime", long.class);
                        break;
                    case 50:
                        // These three fields and their values are dropped from every ServerFriend.
                        schema.get("ServerFriend")
                                .removeField("favorite")
                                .removeField("category")
                                .removeField("label");
                        break;
                    case 49:
                        schema.get("ServerFriend")
                                .transform(RealmHelper.Migration::clearInvalidCyvabexId);
                        break;
                    case 48:
                        schema.get("ServerFriend")
                                .addField("phone", String.class)
                                .transform(obj -> fillPhoneFromPhones(obj))
                                .removeField("phones");
                        break;
                    case 47:
                        schema.get("RecommendContact").removeField("ignored");
                        break;
                    case 46:
                        schema.get("ServerFriend")
                                .transform(RealmHelper.Migration::fixRelationName);
                        break;
                    case 45:
                        // Deletes friends whose relationType is 0, except those whose uid starts
                        // with 9999_.
                        realm.where("ServerFriend")
                                .equalTo("relationType", 0)
                                .beginGroup()
                                .not()
                                .like("uid", "9999_*")
                                .endGroup()
                                .findAll()
                                .deleteAllFromRealm();
                        break;
                    case 43:
                        // type is computed for every existing recommendation from its uri and
                        // mutualNumber.
                        schema.get("RecommendContact")
                                .addField("type", int.class)
                                .transform(RealmHelper.Migration::computeRecommendType);
                        break;
                    case 42:
                        // Introduces RecommendContact keyed by uid, with a link to ServerFriend.
                        schema.create("RecommendContact")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("avatarSmall", String.class)
                                .addField("uri", String.class)
                                .addField("senderName", String.class)
                                .addField("source", String.class)
                                .addField("mutualNumber", int.class)
                                .addField("deleted", boolean.class)
                                .addField("name", String.class)
                                .addField("ignored", boolean.class)
                                .addField("createDate", long.class)
                                .addField("isNew", boolean.class)
                                .addField("friend", int.class)
                                .addRealmObjectField("serverFriend", schema.get("ServerFriend"));
                        break;
                    case 36:
                        // Drops avatarUrl, which step 20 added. Step 65 adds it back and refills
                        // it from thumbnailUrl.
                        schema.get("ServerFriend").removeField("avatarUrl");
                        break;
                    case 35:
                        // Every existing contact starts as not uploaded.
                        schema.get("Contact")
                                .addField("isUploaded", boolean.class)
                                .transform(RealmHelper.Migration::markNotUploaded);
                        break;
                    case 33:
                        schema.create("Contact")
                                .addField("value", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("androidContactId", long.class)
                                .addField("type", int.class)
                                .addField("name", String.class)
                                .addField("valueLength", int.class)
                                .addField("nameLength", int.class)
                                .addField("nameSortKey", String.class)
                                .addField("uid", String.class)
                                .addRealmObjectField("serverFriend", schema.get("ServerFriend"));
                        break;
                    case 32:
                        schema.get("CallLog").addField("processing", boolean.class);
                        break;
                    case 31:
                        schema.get("ServerFriend")
                                .addField("serverName", String.class)
                                .transform(RealmHelper.Migration::copyNameToServerName);
                        break;
                    case 30:
                        schema.get("ServerFriend").addField("nickName", String.class);
                        break;
                    case 29:
                        // OutConversation is created without a primary key.
                        schema.create("OutConversation").addField("uri", String.class)
                                .addField("uid", String.class)
                                .addField("name", String.class)
                                .addField("unreadCount", int.class)
                                .addField("callId", String.class)
                                .addField("timestamp", long.class)
                                .addField("incoming", boolean.class)
                                .addField("state", int.class)
                                .addField("type", int.class)
                                .addField("read", boolean.class)
                                .addField("startTime", long.class)
                                .addField("endTime", long.class)
                                .addField("reason", int.class)
                                .addField("content", String.class)
                                .addRealmObjectField("serverFriend", schema.get("ServerFriend"))
                                .addField("senderName", String.class);
                        break;
                    case 28:
                        // The required string status is removed, and serverRelationType starts as
                        // a copy of relationType.
                        schema.get("ServerFriend")
                                .removeField("status")
                                .addField("serverRelationType", int.class)
                                .transform(RealmHelper.Migration::copyRelationTypeToServer);
                        break;
                    case 27:
                        schema.get("ServerMember")
                                .addField("sortKey", String.class)
                                .transform(RealmHelper.Migration::fillSortKey);
                        break;
                    case 26:
                        schema.get("CallLog")
                                .addField("progress", int.class);
                        break;
                    case 25:
                        schema.get("ServerGroup")
                                .addField("forceUpdateFlag", long.class);
                        break;
                    case 24:
                        schema.get("Conversation")
                                .addField("senderName", String.class);
                        schema.get("CallConversation")
                                .addField("senderName", String.class);
                        break;
                    case 23:
                        schema.get("CallLog")
                                .addField("senderName", String.class);
                        schema.create("ServerGroupOperator")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("updateTime", long.class);
                        schema.create("ServerMember")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("name", String.class)
                                .addField("uid", String.class)
                                .addField("relationType", int.class)
                                .addRealmObjectField("serverFriend", schema.get("ServerFriend"));
                        schema.create("ServerGroup")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("name", String.class)
                                .addField("sortKey", String.class)
                                .addField("relationType", int.class)
                                .addRealmListField("members", schema.get("ServerMember"))
                                .addField("updateTime", long.class);
                        break;
                    case 22:
                        schema.get("Conversation")
                                .addField("draft", String.class);
                        // Document is keyed by path. In the same step, CallLog rows of type 3
                        // become type 6.
                        schema.create("Document")
                                .addField("path", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("referenceCount", int.class)
                                .addField("uploadDate", long.class);
                        schema.get("CallLog")
                                .transform(RealmHelper.Migration::convertType3To6);
                        break;
                    case 20:
                        // addField returns ServerFriend's own schema, so serverFriendField is that
                        // class. Both conversation classes get a link to it.
                        RealmObjectSchema serverFriendField = schema.get("ServerFriend")
                                .addField("thumbnailUrl", String.class)
                                .addField("avatarUrl", String.class);
                        schema.get("Conversation")
                                .addRealmObjectField("serverFriend", serverFriendField);
                        schema.get("CallConversation")
                                .addRealmObjectField("serverFriend", serverFriendField);
                        break;
                    case 19:
                        schema.get("CallLog")
                                .addField("imdnId", String.class);
                        // The chain builds phones from the AccountInfo list and sets relationType
                        // 13 on every friend before the list field is removed. The AccountInfo
                        // class is removed only after no field refers to it.
                        schema.get("ServerFriend")
                                .addField("phones", String.class)
                                .addField("relationType", int.class)
                                .addField("cyvabexId", String.class)
                                .transform(RealmHelper.Migration::buildPhones)
                                .removeField("accountInfos");
                        schema.remove("AccountInfo");
                        break;
                    case 18:
                        // The call fields are added, filled from lastCallLog by
                        // copyLastCallLogFields, and only then are lastContactTime and lastCallLog
                        // removed. The transform reads lastCallLog, so the removals must come
                        // after it.
                        schema.get("Conversation")
                                .addField("callId", String.class)
                                .addField("timestamp", long.class)
                                .addField("incoming", boolean.class)
                                .addField("state", int.class)
                                .addField("type", int.class)
                                .addField("read", boolean.class)
                                .addField("startTime", long.class)
                                .addField("endTime", long.class)
                                .addField("reason", int.class)
                                .addField("content", String.class)
                                .removePrimaryKey()
                                .transform(RealmHelper.Migration::copyLastCallLogFields)
                                .removeField("lastContactTime")
                                .removeField("lastCallLog");
                        // Both conversation classes lose their uri primary key in this step.
                        schema.get("CallConversation").removePrimaryKey();
                        break;
                    case 17:
                        // Existing sort keys are upper-cased. Null keys stay null.
                        schema.get("ServerFriend")
                                .transform(RealmHelper.Migration::uppercaseSortKey);
                        break;
                    case 16:
                        schema.get("Conversation").removeField("blocked");
                        schema.get("CallLog").addField("name", String.class);
                        schema.create("CallConversation")
                                .addField("uri", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("uid", String.class)
                                .addField("name", String.class)
                                .addField("unreadCount", int.class)
                                .addField("callId", String.class)
                                .addField("timestamp", long.class)
                                .addField("incoming", boolean.class)
                                .addField("state", int.class)
                                .addField("type", int.class)
                                .addField("read", boolean.class)
                                .addField("startTime", long.class)
                                .addField("endTime", long.class)
                                .addField("reason", int.class)
                                .addField("content", String.class);
                        break;
                    case 15:
                        schema.get("Conversation")
                                .addField("unreadCount", int.class);
                        break;
                    case 14:
                        // The chain frees logId by renaming it to callId before id is renamed to
                        // logId. Reversing these two renames would clash with the existing logId
                        // field.
                        schema.get("CallLog")
                                .renameField("logId", "callId")
                                .renameField("peerUri", "uri")
                                .renameField("peerUid", "uid")
                                .removeField("groupId")
                                .addField("senderUid", String.class)
                                .renameField("id", "logId");
                        schema.get("Conversation")
                                .renameField("latestTime", "lastContactTime")
                                .renameField("latestLog", "lastCallLog");
                        break;
                    case 13:
                        // peerUriSet is shared by every transform call in this step. Only the
                        // first CallLog visited for each peer uri creates a Conversation, since
                        // uri is that class's primary key.
                        Set<String> peerUriSet = new HashSet<>();
                        schema.create("Conversation")
                                .addField("uri", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("uid", String.class)
                                .addRealmObjectField("latestLog", schema.get("CallLog"))
                                .addField("latestTime", long.class)
                                .addField("blocked", boolean.class)
                                .addField("name", String.class);
                        schema.get("CallLog")
                                .renameField("callId", "logId")
                                .addField("peerUri", String.class)
                                .addField("peerUid", String.class)
                                .addField("messageId", String.class)
                                .addField("content", String.class)
                                .transform(callLog -> linkPeerConversation(peerUriSet, realm, callLog))
                                .removeField("accountType")
                                .removeField("accountId")
                                .removeField("name");
                        break;
                    case 12:
                        // The item class is created first because the group holds both a list of
                        // items and a link to one item.
                        RealmObjectSchema recollectionItemSchema = schema.create("RecollectionItem")
                                .addField("date", Date.class, FieldAttribute.INDEXED)
                                .addField("fileKey", String.class, FieldAttribute.REQUIRED)
                                .addField("type", String.class, FieldAttribute.REQUIRED)
                                .addField("uri", String.class, FieldAttribute.REQUIRED);
                        schema.create("RecollectionGroup")
                                .addField("uri", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("latestDate", Date.class, FieldAttribute.REQUIRED)
                                .addField("name", String.class)
                                .addRealmListField("items", recollectionItemSchema)
                                .addRealmObjectField("latestItem", recollectionItemSchema);
                        break;
                    case 6:
                        // Adds an indexed groupId. Step 14 later removes it.
                        schema.get("CallLog")
                                .addField("groupId", int.class, FieldAttribute.INDEXED);
                        break;
                    case 5:
                        // Creates the original CallLog table with an int primary key id.
                        schema.create("CallLog")
                                .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                                .addField("callId", String.class)
                                .addField("timestamp", long.class)
                                .addField("startTime", long.class)
                                .addField("endTime", long.class)
                                .addField("accountType", String.class)
                                .addField("accountId", String.class)
                                .addField("incoming", boolean.class)
                                .addField("state", int.class)
                                .addField("type", int.class)
                                .addField("reason", int.class)
                                .addField("name", String.class)
                                .addField("read", boolean.class);
                        break;
                    case 4:
                        // Each ServerFriend gets one AccountInfo built from its own accountId and
                        // accountType, and those two fields are then removed from ServerFriend.
                        RealmObjectSchema accountInfoField = schema.create("AccountInfo")
                                .addField("accountId", String.class)
                                .addField("accountType", String.class);
                        schema.get("ServerFriend")
                                .addRealmListField("accountInfos", accountInfoField)
                                .transform(obj -> linkAccountInfo(realm, obj))
                                .removeField("accountId")
                                .removeField("accountType");
                        break;
                    case 3:
                        // Creates the earliest tables. status is a required string, and step 28
                        // removes it.
                        schema.create("ServerFriend")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("name", String.class)
                                .addField("category", String.class)
                                .addField("label", String.class)
                                .addField("favorite", boolean.class)
                                .addField("sortKey", String.class)
                                .addField("status", String.class, FieldAttribute.REQUIRED)
                                .addField("accountType", String.class)
                                .addField("accountId", String.class);
                        schema.create("ServerFriendInfo")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("imported", boolean.class)
                                .addField("updateTime", long.class);
                        break;
                }
            }
        }

        /**
         * AccountInfo has no primary key, so createObject needs no key. A new row is created for
         * every friend, which gives each friend a list of exactly one entry.
         */
        private static void linkAccountInfo(DynamicRealm realm, DynamicRealmObject obj) {
            DynamicRealmObject accountInfo = realm.createObject("AccountInfo");
            accountInfo.setString("accountId", obj.getString("accountId"));
            accountInfo.setString("accountType", obj.getString("accountType"));
            obj.getList("accountInfos").add(accountInfo);
        }

        /**
         * Builds the peer uri from the log's account type and id with formatUserUriX and stores it
         * on every log. A Conversation with that uri as primary key is created only the first time
         * the uri is seen in the shared set. That Conversation takes the name, latestLog and
         * latestTime of this first log.
         */
        private static void linkPeerConversation(Set<String> peerUriSet, DynamicRealm realm, DynamicRealmObject callLog) {
            String type = callLog.getString("accountType");
            String id = callLog.getString("accountId");
            String uri = UserIdUtils.formatUserUriX(type, id);
            callLog.setString("peerUri", uri);
            if (!peerUriSet.contains(uri)) {
                peerUriSet.add(uri);
                DynamicRealmObject conversation = realm.createObject("Conversation", uri);
                conversation.setString("name", callLog.getString("name"));
                conversation.setObject("latestLog", callLog);
                conversation.setLong("latestTime", callLog.getLong("timestamp"));
            }
        }

        /**
         * Upper-cases a non-null sortKey in place. Null keys are left null.
         */
        private static void uppercaseSortKey(DynamicRealmObject obj) {
            String sortKey = obj.getString("sortKey");
            if (sortKey != null) {
                obj.setString("sortKey", sortKey.toUpperCase());
            }
        }

        /**
         * A Conversation without a lastCallLog returns early and keeps the default values of the
         * newly added fields.
         */
        private static void copyLastCallLogFields(DynamicRealmObject obj) {
            DynamicRealmObject lastCallLog = obj.getObject("lastCallLog");
            if (lastCallLog == null) {
                return;
            }
            obj.setString("callId", lastCallLog.getString("callId"));
            obj.setLong("timestamp", lastCallLog.getLong("timestamp"));
            obj.setBoolean("incoming", lastCallLog.getBoolean("incoming"));
            obj.setInt("state", lastCallLog.getInt("state"));
            obj.setInt("type", lastCallLog.getInt("type"));
            obj.setBoolean("read", lastCallLog.getBoolean("read"));
            obj.setLong("startTime", lastCallLog.getLong("startTime"));
            obj.setLong("endTime", lastCallLog.getLong("endTime"));
            obj.setInt("reason", lastCallLog.getInt("reason"));
            obj.setString("content", lastCallLog.getString("content"));
        }

        /**
         * Each account of type phone is appended with a trailing comma. Phone accounts 123 and 456
         * give "123,456,", and a friend with none gets an empty string. relationType is set to 13
         * whatever the accounts are.
         */
        private static void buildPhones(DynamicRealmObject obj) {
            RealmList<DynamicRealmObject> accountInfos = obj.getList("accountInfos");
            StringBuilder builder = new StringBuilder();
            for (DynamicRealmObject accountInfo : accountInfos) {
                String accountType = accountInfo.getString("accountType");
                String accountId = accountInfo.getString("accountId");
                if (TextUtils.equals(accountType, "phone")) {
                    builder.append(accountId);
                    builder.append(",");
                }
            }
            obj.setString("phones", builder.toString());
            obj.setInt("relationType", 13);
        }

        /**
         * Only type 3 is rewritten, to 6. Every other type is unchanged.
         */
        private static void convertType3To6(DynamicRealmObject obj) {
            if (obj.getInt("type") == 3) {
                obj.setInt("type", 6);
            }
        }

        /**
         * The name is passed to StringUtils.toPinyin as it is, including when it is null.
         */
        private static void fillSortKey(DynamicRealmObject obj) {
            obj.setString("sortKey", StringUtils.toPinyin(obj.getString("name")));
        }

        /**
         * relationType is copied as it is into the newly added serverRelationType.
         */
        private static void copyRelationTypeToServer(DynamicRealmObject obj) {
            obj.setInt("serverRelationType", obj.getInt("relationType"));
        }

        private static void copyNameToServerName(DynamicRealmObject obj) {
            obj.setString("serverName", obj.getString("name"));
        }

        /**
         * Sets the newly added isUploaded flag to false.
         */
        private static void markNotUploaded(DynamicRealmObject obj) {
            obj.set("isUploaded", false);
        }

        /**
         * type 1 when the uri exists and getIdType returns 1 for it. Otherwise type 2 when
         * mutualNumber is at least 2, and type 3 for everything else. Without a uri, a
         * mutualNumber of 2 gives 2 and a mutualNumber of 1 gives 3.
         */
        private static void computeRecommendType(DynamicRealmObject obj) {
            String uri = obj.getString("uri");
            int mutualNumber = obj.getInt("mutualNumber");
            if (uri != null && UserIdUtils.getIdType(uri) == 1) {
                obj.setInt("type", 1);
            } else if (mutualNumber >= 2) {
                obj.setInt("type", 2);
            } else {
                obj.setInt("type", 3);
            }
        }

        /**
         * Only rows with relationType 0 are considered. name is overwritten only when it is
         * non-empty, differs from serverName, and serverName is empty, in which case name takes
         * serverName's value. All other rows are left unchanged.
         */
        private static void fixRelationName(DynamicRealmObject obj) {
            if (obj.getInt("relationType") != 0) {
                return;
            }
            String name = obj.getString("name");
            String serverName = obj.getString("serverName");
            if (!TextUtils.isEmpty(name)) {
                if (!name.equals(serverName)) {
                    if (TextUtils.isEmpty(serverName)) {
                        obj.setString("name", serverName);
                    }
                }
            } else {
                return;
            }
        }

        /**
         * String.split drops trailing empty parts, so "123,456," gives 123 and 456, and phone
         * becomes "123". A value of only commas splits to an empty array, which the length check
         * covers.
         */
        private static void fillPhoneFromPhones(DynamicRealmObject obj) {
            String phones = obj.getString("phones");
            if (TextUtils.isEmpty(phones)) {
                return;
            }
            String[] split = phones.split(",");
            if (split.length == 0) {
                return;
            }
            obj.set("phone", split[0]);
        }

        /**
         * An empty cyvabexId is left as is. A non-empty one that fails validation becomes "".
         */
        private static void clearInvalidCyvabexId(DynamicRealmObject obj) {
            // Validation goes through the shared UsernameValidator with the application context.
            String cyvabexId = obj.getString("cyvabexId");
            if (TextUtils.isEmpty(cyvabexId)) {
                return;
            }
            boolean isValidCyvabexId = UsernameValidator.getInstance().validate(App.getInstance(), cyvabexId, false);
            if (isValidCyvabexId) {
                return;
            }
            obj.setString("cyvabexId", "");
        }

        /**
         * Compares createDate with the limit found in step 55 and stores the result in checked.
         */
        private static void markChecked(long createDateLimit, DynamicRealmObject obj) {
            obj.setBoolean("checked", obj.getLong("createDate") < createDateLimit);
        }

        /**
         * Sets read to true on the recommendation.
         */
        private static void markRecommendRead(DynamicRealmObject obj) {
            obj.setBoolean("read", true);
        }

        /**
         * Sets read to true on the conversation.
         */
        private static void markConversationRead(DynamicRealmObject obj) {
            obj.setBoolean("read", true);
        }

        /**
         * A row is deleted only when its source is one of the two listed values and both its uid
         * and its name pass UserIdUtils.isUid. A failure at any check keeps the row.
         */
        private static void removeInvalidRecommend(DynamicRealmObject obj) {
            String source = obj.getString("source");
            if (!"from_new_contact".equals(source)
                    && !"from_new_recommend".equals(source)) {
                return;
            }
            String uid = obj.getString("uid");
            if (!UserIdUtils.isUid(uid)) {
                return;
            }
            uid = obj.getString("name");
            if (!UserIdUtils.isUid(uid)) {
                return;
            }
            try {
                // An ArrayIndexOutOfBoundsException from the delete is swallowed, so the row may
                // stay and the migration goes on.
                obj.deleteFromRealm();
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }
        }

        /**
         * Same rule as clearInvalidCyvabexId: empty values are kept, and invalid ones become "".
         */
        private static void clearInvalidCyvabexIdOnServer(DynamicRealmObject obj) {
            String cyvabexId = obj.getString("cyvabexId");
            if (TextUtils.isEmpty(cyvabexId)) {
                return;
            }
            boolean isValidCyvabexId = UsernameValidator.getInstance().validate(App.getInstance(), cyvabexId, false);
            if (isValidCyvabexId) {
                return;
            }
            obj.setString("cyvabexId", "");
        }

        /**
         * Compares with the current profile's uid through TextUtils.equals, which also treats two
         * nulls as equal, so then the row is deleted as well.
         */
        private static void removeSelfRecommend(DynamicRealmObject obj) {
            String uid = obj.getString("uid");
            String selfUid = ProfileManager.getInstance().getUid();
            if (!TextUtils.equals(uid, selfUid)) {
                return;
            }
            obj.deleteFromRealm();
        }

        /**
         * Overwrites avatarUrl with thumbnailUrl, even when thumbnailUrl is null.
         */
        private static void copyThumbnailToAvatar(DynamicRealmObject obj) {
            obj.setString("avatarUrl", obj.getString("thumbnailUrl"));
        }

        /**
         * Only type-6 logs are examined. The path is cut to start at newPath. With newPath
         * "/storage/app", "/old/storage/app/t.jpg" becomes "/storage/app/t.jpg". Paths that
         * already start with newPath or don't contain it are kept, and content that fails to parse
         * is left alone.
         */
        private static void fixThumbnailPath(String newPath, DynamicRealmObject obj) {
            int type = obj.getInt("type");
            if (type != 6) {
                return;
            }
            String content = obj.getString("content");
            try {
                JSONObject json = new JSONObject(content);
                // optString gives an empty string when the key is absent, and indexOf on it then
                // returns -1 for a non-empty newPath.
                String localPath = json.optString("thumbnailLocalPath");
                if (localPath.startsWith(newPath)) {
                    return;
                }
                int index = localPath.indexOf(newPath);
                if (index == -1) {
                    return;
                }
                localPath = localPath.substring(index);
                json.put("thumbnailLocalPath", localPath);
                obj.setString("content", json.toString());
            } catch (Exception ignored) {
            }
        }

        /**
         * relationType 0 becomes 15. Every other value stays.
         */
        private static void setDefaultRelationType(DynamicRealmObject obj) {
            if (obj.getInt("relationType") == 0) {
                obj.setInt("relationType", 15);
            }
        }

        /**
         * Only one case changes anything: exactly one of the two URLs is empty, and then it takes
         * the other's value. When both are empty or both are set, the row is untouched.
         */
        private static void syncAvatarUrls(DynamicRealmObject obj) {
            String thumbnailUrl = obj.getString("thumbnailUrl");
            String avatarUrl = obj.getString("avatarUrl");
            if (TextUtils.isEmpty(thumbnailUrl) && TextUtils.isEmpty(avatarUrl)) {
                return;
            }
            if (!TextUtils.isEmpty(thumbnailUrl) && !TextUtils.isEmpty(avatarUrl)) {
                return;
            }
            if (TextUtils.isEmpty(thumbnailUrl)) {
                obj.setString("thumbnailUrl", avatarUrl);
            } else {
                obj.setString("avatarUrl", thumbnailUrl);
            }
        }

        /**
         * Every row gets a fresh random UUID string, so no two ServerFriends share a pid.
         */
        private static void assignPid(DynamicRealmObject obj) {
            obj.setString("pid", UUID.randomUUID().toString());
        }

        /**
         * Parses the old string id, so "42" gives 42. An empty, null or unparsable messageId such
         * as "abc" leaves the default of -1.
         */
        private static void fillMsgId(DynamicRealmObject obj) {
            String messageId = obj.getString("messageId");
            int msgId = -1;
            if (!TextUtils.isEmpty(messageId)) {
                try {
                    msgId = Integer.valueOf(messageId);
                } catch (Exception ignored) {
                }
            }
            obj.setInt("msgId", msgId);
        }

        /**
         * Both relation fields are checked separately, and each 0 becomes 15.
         */
        private static void setDefaultRelationTypes(DynamicRealmObject obj) {
            if (obj.getInt("relationType") == 0) {
                obj.setInt("relationType", 15);
            }
            if (obj.getInt("serverRelationType") == 0) {
                obj.setInt("serverRelationType", 15);
            }
        }

        /**
         * Each row's state is read once and written once, so a value is never remapped twice in
         * this step. A 100 becomes 102 and does not go on to 109. States outside 100 to 107 return
         * unchanged.
         */
        private static void mapCallState(DynamicRealmObject obj) {
            int newState;
            switch (obj.getInt("state")) {
                case 100:
                    newState = 102;
                    break;
                case 101:
                    newState = 104;
                    break;
                case 102:
                    newState = 109;
                    break;
                case 103:
                    newState = 100;
                    break;
                case 104:
                    newState = 105;
                    break;
                case 105:
                    newState = 103;
                    break;
                case 106:
                    newState = 108;
                    break;
                case 107:
                    newState = 101;
                    break;

                default:
                    return;
            }
            obj.setInt("state", newState);
        }

        /**
         * Sets clickCount to 1 on every RecentEmoji.
         */
        private static void setClickCount(DynamicRealmObject obj) {
            obj.setLong("clickCount", 1L);
        }

        /**
         * Only types 0, 1 and 100 at state 99 are changed. They get state 1 when startTime is
         * positive and 3 otherwise, so a startTime of 0 gives 3.
         */
        private static void fixCallState(DynamicRealmObject obj) {
            int type = obj.getInt("type");
            if (type != 0 && type != 1 && type != 100) {
                return;
            }
            int state = obj.getInt("state");
            if (state != 99) {
                return;
            }
            if (obj.getLong("startTime") > 0) {
                obj.setInt("state", 1);
            } else {
                obj.setInt("state", 3);
            }
        }

        /**
         * The uid comes from the linked ServerFriend. Rows without a friend or with an empty
         * friend uid are left unfilled. The query runs on the object's own DynamicRealm, and the
         * first Conversation with the same uid is linked. When there is none, only uid is written.
         */
        private static void linkConversation(DynamicRealmObject obj) {
            String uid;
            DynamicRealmObject serverFriend = obj.getObject("serverFriend");
            if (serverFriend == null) {
                uid = null;
            } else {
                uid = serverFriend.getString("uid");
            }
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            obj.setString("uid", uid);
            DynamicRealmObject conversation = obj.getDynamicRealm().where("Conversation")
                    .equalTo("uid", uid).findFirst();
            if (conversation == null) {
                return;
            }
            obj.setObject("conversation", conversation);
        }

        /**
         * A null or empty content is replaced by an empty string. Non-empty content is kept.
         */
        private static void fillEmptyContent(DynamicRealmObject obj) {
            String content = obj.getString("content");
            if (!TextUtils.isEmpty(content)) {
                return;
            }
            obj.setString("content", "");
        }

        /**
         * find() matches anywhere in the string, so a value that only contains something
         * phone-like is kept. Only non-empty values with no match are cleared.
         */
        private static void clearInvalidPhone(DynamicRealmObject obj) {
            String phone = obj.getString("phone");
            if (TextUtils.isEmpty(phone)) {
                return;
            }
            if (Patterns.PHONE.matcher(phone).find()) {
                return;
            }
            obj.setString("phone", "");
        }

        /**
         * Only state 103 is rewritten, to 102.
         */
        private static void setBlockedState(DynamicRealmObject obj) {
            int state = obj.getInt("state");
            if (state != 103) {
                return;
            }
            obj.setInt("state", 102);
        }

        private static void fixLocalFileUris(DynamicRealmObject objCallLog) {
            try {
                String content = objCallLog.getString("content");
                JSONObject json = new JSONObject(content);
                String localPath = json.optString("localPath");
                String videoLocalPath = json.optString("videoLocalPath");
                if (!TextUtils.isEmpty(localPath)) {
                    json.put("localPath", Uri.fromFile(new File(localPath)).toString());
                }
                if (!TextUtils.isEmpty(videoLocalPath)) {
                    json.put("videoLocalPath", Uri.fromFile(new File(videoLocalPath)).toString());
                }
                objCallLog.setString("content", json.toString());
            } catch (Exception ignored) {
            }
        }

        /**
         * All Migration instances share one hash, matching equals below.
         */
        @Override
        public int hashCode() {
            return RealmMigration.class.hashCode();
        }

        /**
         * RealmConfiguration equality includes the migration. Treating every RealmMigration as
         * equal lets two configurations for one file, each built with its own new Migration,
         * compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            return obj == this || obj instanceof RealmMigration;
        }
    }

    /**
     * Opens the current user's realm with the application instance as context.
     */
    public static Realm getRealm() {
        return getRealm(App.getInstance());
    }

    /**
     * Same as getRealm().
     */
    public static Realm getDefaultRealm() {
        return getRealm();
    }

    /**
     * Same as getRealm(Context).
     */
    public static Realm openRealm(Context context) {
        return getRealm(context);
    }

    /**
     * The first lookup uses uid + ".realm" without locking. On a miss, the actual file name is
     * resolved under the class lock, which may rename files, and the cache is checked again by
     * that name. The caller owns the returned instance and must close it, as executeTransaction
     * and deleteRealmFile do with try-with-resources.
     */
    public static Realm getRealm(Context context) {
        String key = ProfileManager.getInstance(context).getUid() + ".realm";
        RealmConfiguration config = sRealmConfig.get(key);
        if (config == null) {
            synchronized (RealmHelper.class) {
                String realmFileName = getRealmFileName(context);
                config = sRealmConfig.get(realmFileName);
                if (config == null) {
                    // The schema version must equal the highest step Migration handles. Raising it
                    // needs a matching new case, or the new steps would find nothing to do.
                    config = new RealmConfiguration.Builder()
                            .name(realmFileName)
                            .schemaVersion(107)
                            .migration(new Migration())
                            .build();
                    try {
                        // Compaction happens only when a configuration is first built for a file
                        // in this process. Any failure, including an error, is swallowed so the
                        // realm still opens.
                        Realm.compactRealm(config);
                    } catch (Throwable ignored) {
                    }
                    sRealmConfig.put(realmFileName, config);
                }
            }
        }
        return Realm.getInstance(config);
    }

    /**
     * Opens the realm, runs the transaction through Realm's executeTransaction, and closes the
     * realm even when the transaction throws.
     */
    public static void executeTransaction(Realm.Transaction transaction) {
        try (Realm r = getRealm()) {
            r.executeTransaction(transaction);
        }
    }

    /**
     * The realm is opened only to learn its path and is closed before the file is deleted. When
     * the path is empty, nothing is deleted.
     */
    public static void deleteRealmFile() {
        String path;
        try (Realm r = getRealm()) {
            path = r.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        f.delete();
    }

    /**
     * The uid file is used when it exists. An empty uid falls back to the other id, and an empty
     * other id falls back to uid. When the uid file is missing and a file named after the other id
     * exists, that file is renamed to the uid name. A failed rename keeps the old name.
     */
    private static String getRealmFileName(Context context) {
        File dir = context.getFilesDir();
        String uid = ProfileManager.getInstance(context).getUid();
        String jmid = ProfileManager.getInstance(context).getId();
        File uidRealm = new File(dir, uid + ".realm");
        if (!TextUtils.isEmpty(uid) && uidRealm.exists()) {
            return uid + ".realm";
        }
        if (TextUtils.isEmpty(uid)) {
            Logger.error("RealmHelper", "change realm file name but uid is null");
            // String concatenation turns a null id into "null.realm", which the cleanup below
            // matches.
            return jmid + ".realm";
        }
        if (TextUtils.isEmpty(jmid)) {
            Logger.error("RealmHelper", "change realm file name but id is null");
            return uid + ".realm";
        }
        // When no file for the other id exists, a new uid-named file is used.
        File jmidRealm = new File(dir, jmid + ".realm");
        if (!jmidRealm.exists()) {
            return uid + ".realm";
        }
        boolean succeed = false;
        try {
            succeed = jmidRealm.renameTo(uidRealm);
        } catch (Exception ignored) {
        }
        if (succeed) {
            // After a rename from j1.realm to u1.realm, files whose name before .realm equals j1
            // (ignoring case), or equals null, are deleted. j1.realm.lock gives j1 and is deleted.
            String[] realmFileNames = dir.list();
            for (String realmFileName : realmFileNames) {
                if (realmFileName.contains(".realm")) {
                    String realmFileNameNoSuffix = realmFileName.split(".realm")[0];
                    if (jmid.equalsIgnoreCase(realmFileNameNoSuffix)) {
                        // Deletion is recursive, so matching directories are removed along with
                        // their contents.
                        FileUtil.deleteRecursively(new File(dir, realmFileName));
                    } else if ("null".equalsIgnoreCase(realmFileNameNoSuffix)) {
                        FileUtil.deleteRecursively(new File(dir, realmFileName));
                    }
                }
            }
            return uid + ".realm";
        } else {
            Logger.error("RealmHelper", "change realm file name failed");
            // The rename failed, so the file named after the other id is opened.
            return jmid + ".realm";
        }
    }

}
