/*
 * Turns incoming typed messages into stored call-log entries, conversation updates and
 * notifications. It also handles a contact's registration by moving phone-keyed records to the new
 * uid and then either logging a message or saving a suggested contact. saveMessageByType is the
 * entry point. Most per-type savers build a CallLog, count it as incoming, make sure a group
 * sender exists locally, store it with MessageStorage, update its conversation and dispatch a
 * notification. Suggested-contact notifications are tagged by uid with id 100, and
 * cancelNewSuggestedNotifications clears them by that same pair.
 */
package com.zenrimex.cyvabex.realm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrimex.cyvabex.AddFriendsActivity;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.document.DocumentManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.NotificationChannels;
import com.cyvabex.ui.ThemeDrawables;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

public class SuggestedContactManager {

    /**
     * The realm passed in must not already be in a transaction, because this method begins and
     * commits its own.
     */
    public static void saveRegisteredContact(Realm realm, String uid, String uri, String nickname, String avatar, String avatarThumb, long time, int msgId, boolean addMessage) {
        if (!UserIdUtils.isUid(uid)) {
            Logger.error("SuggestedContactManager","The parameter uid is invalid:" + uid);
            return;
        }
        try {
            ServerFriend serverFriend = null;
            // 如果本地有旧的ServerFriend纪录，用新的uid替换
            if (!TextUtils.isEmpty(uri)) {
                // The phone number parsed from uri is looked up as the uid of an older local
                // ServerFriend, and when one exists its records are rekeyed to the new uid.
                String phoneNumber = UserIdUtils.getPhoneNumberOrNull(uri);
                ServerFriend oldServerFriend = realm.where(ServerFriend.class).equalTo("uid", phoneNumber).findFirst();
                if (oldServerFriend != null) {
                    // serverFriend keeps this copy rather than savedServerFriend, and the relation
                    // and name checks below read from it.
                    serverFriend = oldServerFriend.copy()
                            .withUid(uid)
                    ;
                    // The delete, the re-save and the ContactRecord, CallLog and Conversation
                    // rewrites share one transaction, so a failure rolls all of them back
                    // together.
                    realm.beginTransaction();
                    oldServerFriend.deleteFromRealm();
                    ServerFriend savedServerFriend = ServerFriend.saveFriend(realm, serverFriend);
                    // 修改CallLog的Uid
                    ContactRecord contactRecord = realm.where(ContactRecord.class).equalTo("value", phoneNumber).notEqualTo("uid", uid).findFirst();
                    if (contactRecord != null) {
                        contactRecord.setUid(uid);
                        contactRecord.setServerFriend(savedServerFriend);
                    }
                    RealmResults<CallLog> oldCallLogs = realm.where(CallLog.class).equalTo("uid", phoneNumber).findAll();
                    for (CallLog callLog : oldCallLogs) {
                        callLog.updateUid(uid);
                    }
                    RealmResults<Conversation> conversations = realm.where(Conversation.class).equalTo("uid", phoneNumber).findAll();
                    for (Conversation conversation : conversations) {
                        conversation.setUidValue(uid);
                    }
                    realm.commitTransaction();
                }
            }
            // Reached when uri is empty or no phone-keyed ServerFriend existed.
            // findOrCreateServerFriend can still yield null, which ends the method below.
            if (serverFriend == null) {
                serverFriend = BuddyRelationSync.findOrCreateServerFriend(realm, uid, uri, false, nickname, null, null);
                if (serverFriend != null) {
                    serverFriend = serverFriend.copy();
                }
            }
            if (addMessage) {
                // The receipt is reported before the null and relation checks, so it happens even
                // when processing stops there.
                ImTracker.reportRegisteredReceived(realm, uid);
            }
            // Relation type 16 ends processing with no log and no suggestion.
            if (serverFriend == null || serverFriend.isRelationType16()) {
                return;
            }
            if (serverFriend.isRelationType13()) {
                // Relation type 13 gets a stored log entry with msgId Integer.MAX_VALUE and code
                // 11. Here the friend's uid and display name fill the two slots the message savers
                // fill with fromAvatar and fromAvatarThumb.
                CallLog callLog = MessageStorage.addMessage(realm, CallLog.createLog(Integer.MAX_VALUE, serverFriend.getUid(), uri, serverFriend.getDisplayName(), 11, "", time, serverFriend.getUid(), serverFriend.getDisplayName(), null));
                // A null result from addMessage skips the conversation update and the
                // notification.
                if (callLog == null) {
                    return;
                }
                callLog = callLog.copy();
                ConversationManager.updateConversation(realm, callLog);
                NotificationDispatcher.send(callLog);
            } else {
                // Every other relation type is turned into a Person carrying the friend's uid,
                // display name and thumbnail plus the incoming uri.
                Person p = new Person();
                p.setUid(serverFriend.getUid());
                p.setUri(uri);
                p.setDisplayName(serverFriend.getDisplayName());
                p.setAvatarSmall(serverFriend.getThumbnailUrl());
                // Other relation types become a suggested contact, but only in CyvaBex mode.
                // saveSuggestedContact edits managed objects, so it must run inside this
                // transaction. The notification is posted before commit, so it already shows if
                // the commit then fails.
                if (App.isCyvaBexMode()) {
                    realm.beginTransaction();
                    SuggestedContactStorage.saveSuggestedContact(realm, p, 0, "from_new_contact", System.currentTimeMillis());
                    postSuggestedContactNotification(uid, p.getDisplayName(), "registeredMessage");
                    realm.commitTransaction();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, including one inside either transaction, is printed and the open
            // transaction rolled back. Nothing is rethrown.
            if (realm.isInTransaction()) realm.cancelTransaction();
        }
    }

    public static void saveMessageByType(Realm realm, String fromUid, String fromUri, String fromNickname, String fromAvatar, String fromAvatarThumb, String type, String body, long time, int msgId, String msgIdEx) {
        // Dispatches by exact, case-sensitive type name, and an unknown or null type is dropped
        // silently. Only Registered and Link bypass the private savers: Registered passes
        // addMessage true, and Link goes through MessageManager.addMessageLog with code 12.
        if ("Photo".equals(type)) {
            // 图片类型
            savePhotoMessage(realm, fromUid, fromUri, fromNickname, fromAvatar, fromAvatarThumb, body, time, msgId, msgIdEx);
        } else if ("Movie".equals(type)) {
            // 视频类型
            saveMovieMessage(realm, fromUid, fromUri, fromNickname, fromAvatar, fromAvatarThumb, body, time, msgId, msgIdEx);
        } else if ("Voice".equals(type)) {
            // 语音消息
            saveVoiceMessage(realm, fromUid, fromUri, fromNickname, fromAvatar, fromAvatarThumb, body, time, msgId, msgIdEx);
        } else if ("NameCard".equals(type)) {
            // 名片类型
            saveNameCardMessage(realm, fromUid, fromUri, fromNickname, fromAvatar, fromAvatarThumb, body, time, msgId, msgIdEx);
        } else if ("FriendRequest".equals(type)) {
            // "好友验证"类型
            saveFriendRequestMessage(realm, fromUid, fromUri, fromNickname, fromAvatar, fromAvatarThumb, time, msgId, msgIdEx);
        } else if ("Registered".equals(type)) {
            saveRegisteredContact(realm, fromUid, fromUri, fromNickname, fromAvatar, fromAvatarThumb, time, msgId, true);
        } else if ("Link".equals(type)) {
            MessageManager.addMessageLog(realm, 12, fromUid, fromUri, fromNickname, fromAvatar, fromAvatarThumb, msgId, body, time, false);
        } else if ("Recall".equals(type)) {
            saveRecallMessage(realm, fromUid, fromNickname, fromAvatar, fromAvatarThumb, body, time);
        } else if ("Location".equals(type)) {
            saveLocationMessage(realm, fromUid, fromUri, fromNickname, fromAvatar, fromAvatarThumb, body, time, msgId, msgIdEx);
        }
    }

    private static void saveFriendRequestMessage(Realm realm, String fromUid, String fromUri, String fromNickname, String fromAvatar, String fromAvatarThumb, long time, int msgId, String msgIdEx) {
        // Unlike the media savers, this one does not count the message as incoming or check group
        // senders. It continues only with the result addMessage returns.
        CallLog callLog = MessageStorage.addMessage(realm, CallLog.createLog(msgId, fromUid, fromUri, fromNickname, 7, "", time, fromAvatar, fromAvatarThumb, msgIdEx));
        if (callLog == null) {
            return;
        }
        callLog = callLog.copy();
        ConversationManager.updateConversation(realm, callLog);
        NotificationDispatcher.send(callLog);
    }

    private static void savePhotoMessage(Realm realm, String fromUid, String fromUri, String fromNickname, String fromAvatar, String fromAvatarThumb, String body, long time, int msgId, String msgIdEx) {
        // The URL parsed from body is registered with DocumentManager under
        // MtcUserManager.expiry() before the message itself is stored.
        String url = MtcUserManager.getOriginalUrl(body);

        // Code 6 is what separates this log from the movie, voice, name card and location logs
        // built the same way.
        CallLog callLog = CallLog.createLog(msgId, fromUid, fromUri, fromNickname, 6, body, time, fromAvatar, fromAvatarThumb, msgIdEx);
        MessageActivity.countIncoming(callLog);
        // For a group sender with no local ServerGroup, a placeholder named after the sender's
        // nickname, with its pinyin as sort key, goes to refreshGroups. Then a server refresh
        // since the last full fetch time is started, and its result is not used here.
        if (UserIdUtils.isGroupId(fromUid)) {
            ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, fromUid);
            if (serverGroup == null) {
                serverGroup = new ServerGroup();
                serverGroup.setGroupId(fromUid);
                serverGroup.setGroupName(fromNickname);
                serverGroup.setSortKey(StringUtils.toPinyin(fromNickname));
                ServerGroupHelpers.refreshGroups(true, new ServerGroup[] {serverGroup});
                GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(realm)).subscribe();
            }
        }

        DocumentManager.addDocument(url, MtcUserManager.expiry());

        // addMessage's result is ignored, and the conversation update and notification use the
        // callLog built above.
        MessageStorage.addMessage(realm, callLog);

        ConversationManager.updateConversation(realm, callLog);
        NotificationDispatcher.send(callLog);
    }

    private static void saveMovieMessage(Realm realm, String fromUid, String fromUri, String fromNickname, String fromAvatar, String fromAvatarThumb, String body, long time, int msgId, String msgIdEx) {
        // Same flow as savePhotoMessage with code 8, and the document URL comes from getMovieUrl.
        String url = MtcUserManager.getMovieUrl(body);

        CallLog callLog = CallLog.createLog(msgId, fromUid, fromUri, fromNickname, 8, body, time, fromAvatar, fromAvatarThumb, msgIdEx);
        MessageActivity.countIncoming(callLog);
        if (UserIdUtils.isGroupId(fromUid)) {
            ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, fromUid);
            if (serverGroup == null) {
                serverGroup = new ServerGroup();
                serverGroup.setGroupId(fromUid);
                serverGroup.setGroupName(fromNickname);
                serverGroup.setSortKey(StringUtils.toPinyin(fromNickname));
                ServerGroupHelpers.refreshGroups(true, new ServerGroup[] {serverGroup});
                GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(realm)).subscribe();
            }
        }

        DocumentManager.addDocument(url, MtcUserManager.expiry());

        MessageStorage.addMessage(realm, callLog);

        ConversationManager.updateConversation(realm, callLog);
        NotificationDispatcher.send(callLog);
    }

    private static void saveVoiceMessage(Realm realm, String fromUid, String fromUri, String fromNickname, String fromAvatar, String fromAvatarThumb, String body, long time, int msgId, String msgIdEx) {
        // Same flow as the photo saver with code 17 but no document entry.
        CallLog callLog = CallLog.createLog(msgId, fromUid, fromUri, fromNickname, 17, body, time, fromAvatar, fromAvatarThumb, msgIdEx);
        MessageActivity.countIncoming(callLog);
        if (UserIdUtils.isGroupId(fromUid)) {
            ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, fromUid);
            if (serverGroup == null) {
                serverGroup = new ServerGroup();
                serverGroup.setGroupId(fromUid);
                serverGroup.setGroupName(fromNickname);
                serverGroup.setSortKey(StringUtils.toPinyin(fromNickname));
                ServerGroupHelpers.refreshGroups(true, new ServerGroup[] {serverGroup});
                GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(realm)).subscribe();
            }
        }

        MessageStorage.addMessage(realm, callLog);

        ConversationManager.updateConversation(realm, callLog);
        NotificationDispatcher.send(callLog);
    }

    private static void saveNameCardMessage(Realm realm, String fromUid, String fromUri, String fromNickname, String fromAvatar, String fromAvatarThumb, String body, long time, int msgId, String msgIdEx) {
        // Same flow as the voice saver with code 5.
        CallLog callLog = CallLog.createLog(msgId, fromUid, fromUri, fromNickname, 5, body, time, fromAvatar, fromAvatarThumb, msgIdEx);
        MessageActivity.countIncoming(callLog);
        if (UserIdUtils.isGroupId(fromUid)) {
            ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, fromUid);
            if (serverGroup == null) {
                serverGroup = new ServerGroup();
                serverGroup.setGroupId(fromUid);
                serverGroup.setGroupName(fromNickname);
                serverGroup.setSortKey(StringUtils.toPinyin(fromNickname));
                ServerGroupHelpers.refreshGroups(true, new ServerGroup[] {serverGroup});
                GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(realm)).subscribe();
            }
        }

        MessageStorage.addMessage(realm, callLog);

        ConversationManager.updateConversation(realm, callLog);
        NotificationDispatcher.send(callLog);
    }

    private static void saveRecallMessage(Realm realm, String fromUid, String fromNickname, String fromAvatar, String fromAvatarThumb, String body, long time) {
        // A recall whose fromAvatar equals the logged-in profile's uid is ignored.
        if (TextUtils.equals(fromAvatar, ProfileManager.getInstance().getUid())) return;

        if (UserIdUtils.isGroupId(fromUid)) {
            ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, fromUid);
            if (serverGroup == null) {
                serverGroup = new ServerGroup();
                serverGroup.setGroupId(fromUid);
                serverGroup.setGroupName(fromNickname);
                serverGroup.setSortKey(StringUtils.toPinyin(fromNickname));
                ServerGroupHelpers.refreshGroups(true, new ServerGroup[] {serverGroup});
                GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(realm)).subscribe();
            }
        }

        String callLogUid = fromUid;

        // These defaults stay when body is not JSON or lacks a key: msgId -1 and imdnId "", which
        // is what optString returns for a missing key.
        int msgId = -1;
        String imdnId = "";
        try {
            JSONObject jsonObject = new JSONObject(body);
            msgId = jsonObject.optInt("MtcImMsgIdKey", -1);
            imdnId = jsonObject.optString("MtcImImdnIdKey");
        } catch (Exception e) {
            // ignore
        }

        // The recall log gets code 16 and no uri. Matching and the state change run later as a
        // TaskRunner task with that task's realm.
        final CallLog callLog = CallLog.createLog(msgId, callLogUid, null, fromNickname, 16, "", time, fromAvatar, fromAvatarThumb, imdnId);
        TaskRunner.run(new RealmTask<CallLog>("SuggestedContactManager.checkReceiveRecall", callLog) {
            @Override
            protected void execute(CallLog callLog) {
                // Matches a log from the same uid by msgId when it is nonzero, or by imdnId when
                // that is non-null and non-empty. For example, body {'MtcImMsgIdKey':42} gives
                // msgId 42 and imdnId "", so only the msgId branch can match. With neither key
                // present, msgId -1 can still match a stored log whose msgId is -1.
                CallLog existingOutgoingCallLog = realm.where(CallLog.class)
                        .equalTo("uid", callLog.getUid()).beginGroup().beginGroup()
                        .equalTo("msgId", callLog.getMsgId()).notEqualTo("msgId", 0).endGroup().or().beginGroup()
                        .isNotNull("imdnId").isNotEmpty("imdnId").equalTo("imdnId", callLog.getImdnId()).endGroup().endGroup().findFirst();
                // State 108 marks a log already handled, so a repeated recall does nothing, not
                // even a notification.
                if (existingOutgoingCallLog != null && existingOutgoingCallLog.getState() == 108) {
                    // 已收到该消息
                    return;
                }
                if (existingOutgoingCallLog != null) {
                    realm.beginTransaction();
                    try {
                        // The state change is rolled back on failure, but the conversation update
                        // and notification below still run.
                        existingOutgoingCallLog.withState(108);
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) realm.cancelTransaction();
                    }
                    ConversationManager.updateConversation(realm, existingOutgoingCallLog.copy());
                } else {
                    // With no match, the recall log itself is stored.
                    MessageStorage.addMessage(realm, callLog);
                    ConversationManager.updateConversation(realm, callLog);
                }
                // The notification carries the recall log, not the matched one.
                NotificationDispatcher.send(callLog);
            }
        });
    }

    private static void saveLocationMessage(Realm realm, String fromUid, String fromUri, String fromNickname, String fromAvatar, String fromAvatarThumb, String body, long time, int msgId, String msgIdEx) {
        CallLog callLog = CallLog.createLog(msgId, fromUid, fromUri, fromNickname, 18, body, time, fromAvatar, fromAvatarThumb, msgIdEx);
        MessageActivity.countIncoming(callLog);
        if (UserIdUtils.isGroupId(fromUid)) {
            ServerGroup serverGroup = ServerGroupHelpers.findGroup(realm, fromUid);
            if (serverGroup == null) {
                serverGroup = new ServerGroup();
                serverGroup.setGroupId(fromUid);
                serverGroup.setGroupName(fromNickname);
                serverGroup.setSortKey(StringUtils.toPinyin(fromNickname));
                ServerGroupHelpers.refreshGroups(true, new ServerGroup[] {serverGroup});
                GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(realm)).subscribe();
            }
        }

        MessageStorage.addMessage(realm, callLog);

        ConversationManager.updateConversation(realm, callLog);
        NotificationDispatcher.send(callLog);
    }

    public static void cancelNotification(Context context, int id) {
        // Cancels only an untagged notification with this id. Those from
        // postSuggestedContactNotification carry the uid as tag, so the id alone does not remove
        // them.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void postSuggestedContactNotification(String uid, String name, String from) {
        Logger.info("SuggestedContactManager", "post suggested contact notification:" + uid +", " + name + ", " + from);

        final Context context = App.getInstance();
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final NotificationCompat.Builder notificationBuilder = NotificationChannels.buildNotification(context, 0);
        notificationBuilder.setContentTitle(context.getString(R.string.Suggested_contacts_notification_content, name));
        notificationBuilder.setSmallIcon(R.drawable.ic_notify_icon_white);
        notificationBuilder.setColor(ThemeDrawables.getAccentColor(context));
        notificationBuilder.setAutoCancel(true);
        final Intent notificationIntent = new Intent(context, AddFriendsActivity.class);
        notificationIntent.putExtra("open_from_notification", true);
        // All these notifications share request code 0 and the same intent, so FLAG_UPDATE_CURRENT
        // reuses one PendingIntent for every contact.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        // Tag uid with id 100 keeps one notification per contact, and posting again for the same
        // uid replaces it.
        notificationManager.notify(uid, 100, notificationBuilder.build());
        EventTracker.trackEventPairs(context, "joinedCyvaBexNotification", new String[] {"from", "suggestedFriendsContacts"});
    }

    /**
     * 清除所有新的人脉推荐通知
     */
    public static void cancelNewSuggestedNotifications() {
        // The realm is closed when the block ends. Only contacts still flagged isNew from the two
        // new-contact sources are cancelled, so this must run before markNewAsRead clears that
        // flag, or their notifications stay.
        try (Realm realm = RealmHelper.getRealm()) {
            RealmResults<RecommendContact> recommendContactList = realm.where(RecommendContact.class).equalTo("isNew", true)
                    .in("source", new String[] {"from_new_contact", "from_new_recommend"}).findAll();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getInstance());

            for (RecommendContact recommendContact : recommendContactList) {
                notificationManager.cancel(recommendContact.getUid(), 100);
            }
        }
    }
}
