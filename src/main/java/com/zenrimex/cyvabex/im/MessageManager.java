/*
 * Turns IM events that arrive as JSON strings into rows in the local Realm store. Text, info,
 * system, delivery-mark, read-mark, group-apply, buddy-apply and refresh payloads are each parsed
 * and checked; self-sent and blocked senders are filtered out; duplicates are caught through
 * findOrUpdateLog; the rest become CallLog rows, update their Conversation and usually post a
 * notification. Work runs either as TaskRunner RealmTasks, which supply an inherited realm, or in
 * RxJava chains that open their own Realm and close it in a finally block. Outgoing helpers store
 * invite, notice and guide logs. processNewCallLog takes a log from state 102 to 108 around
 * ImRequests.sendInfo, and init resets rows left in states 102 or 103 after a restart.
 */
package com.zenrimex.cyvabex.im;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImBuddyApplyCompletedInfo;
import com.zenrimex.cyvabex.bean.ImBuddyApplyInfo;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.bean.ImGroupApplyInfo;
import com.zenrimex.cyvabex.bean.ImInfoReceiveInfo;
import com.zenrimex.cyvabex.bean.ImMarkReceivedReadInfo;
import com.zenrimex.cyvabex.bean.ImRefreshInfo;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.ImTextReceiveInfo;
import com.zenrimex.cyvabex.bean.MtcBuddyStatusInfo;
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.calllog.guide.CallLogGuide;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.manager.ConfScheduledManager;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.MessageListChangedEvent;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.ContactHelper;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.SuggestedContactManager;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.CallLogMarker;
import com.zenrimex.cyvabex.rx.ImRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.NetworkDiagnostics;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;

import io.reactivex.ObservableSource;
import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A holder of static members only; the methods share no mutable state beyond the three public or
 * private lists declared first.
 */
public class MessageManager {
    /**
     * This is a Guava-built ArrayList, so although the field is final its contents stay mutable
     * for any caller.
     */
    public static final List<String> commonInfoTypes = com.google.common.collect.Lists.newArrayList(new String[]{
            "Photo", "Movie", "Voice", "NameCard", "Location"});

    /**
     * receiveInfoMessage stops handling an info message in kids mode when its type is in this
     * list; the list is built empty.
     */
    private static final List<String> restrictedInfoTypes = com.google.common.collect.Lists.newArrayList(new String[]{});

    /**
     * receiveSystemMessage accepts a system message only when its info type equals one of these
     * entries exactly; any other type is logged and dropped.
     */
    public static final String[] systemMessageTypes = {
            "Text",
            "Link",
    };

    /**
     * Run once at startup to settle rows that an earlier process left mid-flight. CallLogs and
     * Conversations in state 102 or 103 move to state 109, each such CallLog is reported as a send
     * or receive failure with reason "failAppRestart", and type 17 logs flagged as processing get
     * that flag cleared.
     */
    public static void init() {
        TaskRunner.execute(new RealmTask<Void>("MessageManager.init", null) {
            @Override
            protected void execute(Void aVoid) {
                // All three passes share one transaction, so either every row is reset or none is.
                realm.beginTransaction();
                try {
                    for (CallLog c : realm.where(CallLog.class).in("state", new Integer[]{
                            Integer.valueOf(102),
                            Integer.valueOf(103)
                    }).findAll()) {
                        // The row is managed inside the open transaction, so the returned value is
                        // not needed for the state change to be stored.
                        c.withState(109);
                        // Direction decides which tracker call reports the failure: outgoing logs
                        // as send failures, incoming ones as receive failures.
                        if (!c.isIncoming()) {
                            ImTracker.reportMessageSendFailed(realm, c, "failAppRestart");
                        } else {
                            ImTracker.reportReceiveFail(realm, c, "failAppRestart");
                        }
                    }
                    for (Conversation c : realm.where(Conversation.class).in("state", new Integer[] {
                            Integer.valueOf(102),
                            Integer.valueOf(103)
                    }).findAll()) {
                        c.setState(109);
                    }

                    // Clears the processing flag on type 17 logs that were still marked as
                    // processing when the previous run ended.
                    for (CallLog c : realm.where(CallLog.class)
                            .equalTo("type", Integer.valueOf(17))
                            .equalTo("processing", Boolean.valueOf(true))
                            .findAll()) {
                        c.setProcessing(false);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Text receive.
     *
     * @param context the context
     * @param s       the text message json
     * @param fromSdk whether the message comes from the sdk
     */
    public static void receiveTextMessage(Context context, String s, boolean fromSdk) {
        // The whole handling runs in the doOnNext below; the chain carries one item, so it runs
        // exactly once per call. The subscribe has no error callback.
        io.reactivex.Observable.just(new Pair<>(s, fromSdk))
                .map(pair -> {
                    ImTextReceiveInfo info = GsonUtils.fromJson(pair.getFirst(), ImTextReceiveInfo.class);
                    info.setFromSdk(pair.getSecond());
                    return info;
                })
                .zipWith(io.reactivex.Observable.just(context), (info, ctx) -> new Pair<Context, ImTextReceiveInfo>(ctx, info))
                .doOnNext(pair -> Logger.info("MessageManager", "receive text message:" + pair.getSecond().toString()))
                .doOnNext(pair -> {
                    // The Realm is opened per message and closed in the finally block, so every
                    // early return below still releases it.
                    Realm realm = RealmHelper.getRealm(pair.getFirst());
                    try {
                        ImTextReceiveInfo info = pair.getSecond();
                        final String uid = info.getMtcImUserUriKey();
                        final String senderUid = info.getMtcImSenderUidKey();
                        final String senderName = info.getMtcImDisplayNameKey();
                        final String text = info.getMtcImTextKey();
                        final int msgId = info.getMtcImMsgIdKey();
                        final String imdnId = info.getMtcImImdnIdKey();
                        final String imUid = info.getMtcImLabelKey();
                        final long ts = info.getMtcImTimeKey();
                        // Caps the stored time at the local clock, so a sender clock ahead of this
                        // device does not date the message in the future; for example, ts = now +
                        // 5000 gives readTime = now.
                        final long readTime = Math.min(ts, System.currentTimeMillis());

                        JSONObject userData;
                        // Any failure to parse the user data, malformed or absent, falls back to
                        // an empty object so the later optString and remove calls still work.
                        try {
                            userData = new JSONObject(info.getMtcImUserDataKey());
                        } catch (Exception e) {
                            userData = new JSONObject();
                        }
                        // Strip the label prefix
                        String realImUid = imUid;
                        if (realImUid.startsWith("")) {
                            realImUid = imUid.replace("", "");
                        } else if (realImUid.startsWith("Org/")) {
                            realImUid = imUid.replace("Org/", "");
                        }
                        // The SDK is told processing ended before any filtering, so even
                        // self-sent, blocked or duplicate messages are acknowledged.
                        if (info.isFromSdk()) {
                            ImRequests.notifyEnd(realImUid, msgId).subscribe();
                        }

                        // The own uid is compared with the sender uid, not with the conversation
                        // id, so own messages synced into a group are dropped too.
                        final String myUid = ProfileManager.getInstance(pair.getFirst()).getUid();
                        // 过滤掉自己发的消息
                        if (TextUtils.equals(senderUid, myUid)) {
                            Logger.error("MessageManager", "receive text self send ok");
                            return;
                        }
                        boolean isGroup = UserIdUtils.isGroupId(realImUid);
                        String userUri = isGroup ? null : uid;
                        // 更新消息状态
                        CallLog prev = findOrUpdateLog(realm, realImUid, msgId, imdnId, text, info.isFromSdk());
                        if (prev == null) {
                            ImTracker.reportMessageReceived(realm, realImUid, userData.optString("infoType"), info.isFromSdk());
                        }

                        // 过滤黑名单联系人
                        if (ContactHelper.isVisibleContact(realm, senderUid, uid, senderName, null, null, realImUid)) {
                            Logger.info("MessageManager", "blocked:" + senderUid);
                            return;
                        }

                        // 1v1消息，标记为接收
                        if (!isGroup && info.isFromSdk()) {
                            // 标记为接收
                            ImRequests.markRecv(realImUid, msgId).subscribe();
                            // 窗口处于当前页面
                            String messageActivityUid = MessageActivity.getCurrentUid();
                            // The read mark is sent only when the MessageActivity currently open
                            // shows this same conversation.
                            if (TextUtils.equals(messageActivityUid, realImUid)) {
                                // 标记为已读
                                ImRequests.markRead(realImUid, msgId).subscribe();
                            }
                        }

                        // 同一条消息只添加一次
                        if (prev != null) {
                            // Duplicates stop only here, after the receive and read marks, so a
                            // redelivered message is acknowledged again but never stored a second
                            // time.
                            Logger.info("MessageManager", "receive info same im uid=" + realImUid + ", msgId=" + msgId + "" + imdnId);
                            return;
                        }
                        // Delay is reported only for messages seen for the first time.
                        NetworkDiagnostics.reportMessageDelay("", readTime, info.isFromSdk());

                        String displayName = senderName;
                        // For a group the title is the stored group name, or, when the group is
                        // unknown or unnamed, the GroupName field carried in the user data.
                        if (isGroup) {
                            // 群名称
                            ServerGroup group = ServerGroupHelpers.findGroup(realm, realImUid);
                            if (group == null || TextUtils.isEmpty(group.getGroupName())) {
                                try {
                                    displayName = userData.optString("GroupName");
                                } catch (Exception ignored) {
                                }
                            } else {
                                displayName = group.getGroupName();
                            }
                            // GroupName is removed after it has been read, so it is not saved
                            // again inside the message user data.
                            userData.remove("GroupName");
                            // Keeps the member name stored for this sender in step with the name
                            // on the message.
                            ServerGroupHelpers.updateMemberName(realm, realImUid, senderUid, senderName);
                        } else {
                            // For one-to-one chats a stored friend display name overrides the name
                            // the sender put in the message.
                            ServerFriend friend = BuddyRelationSync.findOrCreateFriend(realm, senderUid, uid, false, senderName, null, null, false);
                            if (friend != null && !TextUtils.isEmpty(friend.getDisplayName())) {
                                displayName = friend.getDisplayName();
                            }
                        }
                        if (isGroup) {
                            // Runs after the display name is settled, so a newly created local
                            // group gets that name.
                            createGroupIfMissing(pair.getFirst(), realm, realImUid, displayName, senderUid, senderName);
                        }

                        // Type 2 is the kind used for plain text here; userUri is null for groups
                        // and the peer uri for one-to-one chats.
                        CallLog log = CallLog.createLog(msgId, realImUid, userUri, displayName, 2, text, readTime, senderUid, senderName, imdnId);
                        // User data is stored only when something is left; a payload that held
                        // only GroupName stores nothing after the removal above.
                        if (userData.length() > 0) {
                            log.updateUserData(userData.toString());
                        }
                        // MessageActivity counts the log before it is stored.
                        MessageActivity.countIncoming(log);

                        // A null result means nothing was stored, so the conversation is not
                        // updated and no notification is sent.
                        CallLog added = MessageStorage.addMessage(realm, log);
                        if (added == null) {
                            Logger.error("MessageManager", "receive text addMessage failed");
                            return;
                        }
                        // Later steps work on added.copy() instead of the row returned by
                        // addMessage.
                        CallLog copied = added.copy();
                        ConversationManager.updateConversation(realm, copied);

                        // The notification is built from the original log object, not from the
                        // stored copy.
                        NotificationDispatcher.send(log);

                        // Scheduling messages carry their details in the user data, which is
                        // parsed as ImConfScheduleInfo and passed to ConfScheduledManager.
                        if (copied.isConfSchedule()) {
                            ConfScheduledManager.saveAndSchedule(pair.getFirst(), realm,
                                    ConfScheduledHelper.toConfScheduledLog(GsonUtils.fromJson(copied.getUserData(), ImConfScheduleInfo.class)));
                        }
                        // Only one-to-one messages from strangers post MessageListChangedEvent, so
                        // listeners can refresh the message list.
                        if (!isGroup && ContactHelper.isStrangerContact(realm, senderUid, uid, senderName, null, null)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageListChangedEvent());
                        }
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                })
                .compose(RxDisposables.customSchedulerToMain())
                .subscribe();
    }

    /**
     * Follows the same path as receiveTextMessage, with these differences: attachments are folded
     * into the content, own Conf messages are kept, and FriendRequest senders are checked with
     * isFriendContact. Storage goes through SuggestedContactManager.saveMessageByType and
     * ConfManager.postConfInvite, and no CallLog is built here.
     */
    public static void receiveInfoMessage(Context context, String s, boolean fromSdk) {
        // Parsing runs on the calling thread before the task is queued; only the rest runs inside
        // the RealmTask.
        ImInfoReceiveInfo tmp = GsonUtils.fromJson(s, ImInfoReceiveInfo.class);
        tmp.setFromSdk(fromSdk);
        TaskRunner.execute(new RealmTask<ImInfoReceiveInfo>("MessageManager.mtcImInfoDidReceive", context, tmp) {
            @Override
            protected void execute(ImInfoReceiveInfo info) {
                Logger.info("MessageManager", "receive info message:" + info.toString());

                // Only the first attachment is used; without attachments the path stays empty.
                String attachmentFilePath = "";
                // Attachments
                if (info.getMtcImAttachmentKey() != null && info.getMtcImAttachmentKey().size() > 0) {
                    attachmentFilePath = info.getMtcImAttachmentKey().get(0).getMtcImAttachmentFileKey();
                }

                final String uid = info.getMtcImUserUriKey();
                final String senderUid = info.getMtcImSenderUidKey();
                final String senderName = info.getMtcImDisplayNameKey();
                final String infoType = info.getMtcImInfoTypeKey();
                String infoContent = info.getMtcImInfoContentKey();
                // Only Photo, Movie and Voice content is rewritten to include the attachment path;
                // every other type keeps its content as received.
                if ("Photo".equals(infoType)) {
                    infoContent = MtcUserManager.formatImageInfo(infoContent, attachmentFilePath);
                } else if ("Movie".equals(infoType)) {
                    infoContent = MtcUserManager.formatVideoInfo(infoContent, attachmentFilePath);
                } else if ("Voice".equals(infoType)) {
                    infoContent = MtcUserManager.formatVoiceInfo(infoContent, attachmentFilePath);
                }
                final int msgId = info.getMtcImMsgIdKey();
                final String imdnId = info.getMtcImImdnIdKey();
                final String imUid = info.getMtcImLabelKey();
                final long ts = info.getMtcImTimeKey();
                // Same cap as in the text path: a timestamp ahead of the local clock is stored as
                // the current time.
                final long readTime = Math.min(ts, System.currentTimeMillis());
                // Strip the label prefix
                String realImUid = imUid;
                if (realImUid.startsWith("")) {
                    realImUid = imUid.replace("", "");
                } else if (realImUid.startsWith("Org/")) {
                    realImUid = imUid.replace("Org/", "");
                }

                // Acknowledged before any filtering, as in the text path.
                if (info.isFromSdk()) {
                    ImRequests.notifyEnd(realImUid, msgId).subscribe();
                }

                final String myUid = ProfileManager.getInstance(context).getUid();
                // Own messages are kept only for type Conf, so conference records the user started
                // still reach storage.
                boolean self = TextUtils.equals(senderUid, myUid);
                // 过滤掉自己发的消息
                if (self && !"Conf".equals(infoType)) {
                    Logger.error("MessageManager", "receive info self send ok");
                    return;
                }

                boolean group = UserIdUtils.isGroupId(realImUid);
                String imdnIdForSave = imdnId;
                // Groups without an imdn id take a fallback id from the content JSON; if the
                // content does not parse, the empty id is kept.
                if (group && TextUtils.isEmpty(imdnIdForSave)) {
                    try {
                        JSONObject o = new JSONObject(infoContent);
                        imdnIdForSave = o.optString("");
                    } catch (JSONException e) {
                        // Ignore
                    }
                }
                String userUri = group ? null : uid;
                // 更新消息状态
                CallLog prev = findOrUpdateLog(realm, realImUid, msgId, imdnIdForSave, infoContent, info.isFromSdk());
                if (prev == null) {
                    ImTracker.reportSystemMessageReceived(realm, infoType, realImUid, info.isFromSdk());
                }
                // Only the types restricted in kids mode stop here; the others go on to their handling below.
                if (App.isKidsMode() && restrictedInfoTypes.contains(infoType)) {
                    return;
                }

                // 过滤黑名单联系人，本人同步的自定义信息子类型免疫黑名单校验
                boolean block = false;
                // Own messages skip both checks. Outside kids mode FriendRequest senders are
                // checked with isFriendContact; every other case, including FriendRequest in kids
                // mode, uses isVisibleContact.
                if (!self) {
                    if ("FriendRequest".equals(infoType) && !App.isKidsMode()) {
                        block = ContactHelper.isFriendContact(realm, senderUid, uid, senderName, null, null);
                    } else {
                        block = ContactHelper.isVisibleContact(realm, senderUid, uid, senderName, null, null, realImUid);
                    }
                }
                if (block) {
                    Logger.info("MessageManager", "blocked:" + senderUid);
                    return;
                }

                // 1v1消息，标记为接收
                if (!group && info.isFromSdk() && !"Recall".equals(infoType)) {
                    // 标记为接收
                    ImRequests.markRecv(senderUid, msgId).subscribe();
                    // 窗口处于当前页面
                    String messageActivityUid = MessageActivity.getCurrentUid();
                    // Recall messages get no receive mark in the block above; the read mark
                    // follows only when this conversation is open in MessageActivity.
                    if (TextUtils.equals(messageActivityUid, realImUid)) {
                        // 标记为已读
                        ImRequests.markRead(realImUid, msgId).subscribe();
                    }
                }

                // 同一条消息只添加一次
                if (prev != null) {
                    // Duplicates stop after the receive marks, so a resent message is acknowledged
                    // but not saved twice.
                    Logger.info("MessageManager", "receive info same im uid=" + realImUid + ", msgId=" + msgId + "" + imdnIdForSave);
                    return;
                }

                // Delay is reported only for first arrivals.
                NetworkDiagnostics.reportMessageDelay("", readTime, info.isFromSdk());
                // displayName: 成员和对端的真实名字
                String displayName = senderName;
                // Group title fallback order: stored group name, then the conference display name
                // from the content, then GroupName in the user data; if the user data fails to
                // parse, the sender name is used.
                if (group) {
                    // 群名称
                    ServerGroup g = ServerGroupHelpers.findGroup(realm, realImUid);
                    if (g != null && !TextUtils.isEmpty(g.getGroupName())) {
                        displayName = g.getGroupName();
                    } else {
                        // The content is parsed as conference info whatever its type; for other
                        // types the check below simply finds no display name.
                        ConfContentInfo con = GsonUtils.fromJson(infoContent, ConfContentInfo.class);
                        if (con != null && !TextUtils.isEmpty(con.getMtcConfDisplayNameKey())) {
                            displayName = con.getMtcConfDisplayNameKey();
                        } else {
                            try {
                                JSONObject userData = new JSONObject(info.getMtcImUserDataKey());
                                displayName = userData.optString("GroupName");
                            } catch (Exception e) {
                                displayName = senderName;
                            }
                        }
                    }
                    ServerGroupHelpers.updateMemberName(realm, realImUid, senderUid, senderName);
                } else {
                    ServerFriend friend = BuddyRelationSync.findOrCreateFriend(realm, senderUid, uid, false, senderName, null, null, false);
                    if (friend != null && !TextUtils.isEmpty(friend.getDisplayName())) {
                        displayName = friend.getDisplayName();
                    }
                }
                if (group) {
                    // Runs after the title is resolved, so a new local group is created with that
                    // title.
                    createGroupIfMissing(context, realm, realImUid, displayName, senderUid, senderName);
                }

                // The message with its resolved names and ids is handed on here for storage by
                // type.
                SuggestedContactManager.saveMessageByType(realm, realImUid, userUri, displayName, senderUid, senderName,
                        infoType, infoContent, readTime, msgId, imdnIdForSave);

                // Every surviving info type reaches postConfInvite, including FriendRequest, which
                // returns just below.
                ConfManager.postConfInvite(realImUid, displayName, senderUid, senderName,
                        infoType, infoContent, readTime, msgId, imdnIdForSave);

                // Friend requests are not shown as a conversation
                if ("FriendRequest".equals(infoType)) {
                    return;
                }

                // A Conf message that does not parse, or whose participants do not include this
                // user, stops here after being saved, so no stranger event follows.
                if ("Conf".equals(infoType)) {
                    ConfContentInfo con = GsonUtils.fromJson(infoContent, ConfContentInfo.class);
                    if (con == null || !con.includeMyself()) {
                        // 不包含自己的会议消息，只入库，不通知会话页面
                        return;
                    }
                }
                // userUri is the peer uri here, since this branch runs only for non-group
                // messages.
                if (!group && ContactHelper.isStrangerContact(realm, senderUid, userUri, senderName, null, null)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageListChangedEvent());
                }
            }
        });
    }

    /**
     * Delivered receive.
     *
     * @param context the context
     * @param result  the result
     */
    public static void receiveDeliveredMark(Context context, String result) {
        // The label and message id from the mark are passed unchanged to MessageStorage, which
        // records the received state for that conversation.
        TaskRunner.execute(new RealmTask<String>("MessageManager.mtcImMessageMarkReceived", context, result) {

            @Override
            protected void execute(String s) {
                Logger.info("MessageManager", "receive im delivered message:" + s);
                ImMarkReceivedReadInfo info = GsonUtils.fromJson(s, ImMarkReceivedReadInfo.class);
                MessageStorage.markReceivedState(realm, info.getMtcImLabelKey(), info.getMtcImMsgIdKey());
            }
        });
    }

    /**
     * Read receive.
     *
     * @param context the context
     * @param result  the result
     */
    public static void receiveReadMark(Context context, String result) {
        // Same as receiveDeliveredMark but for read marks; the context goes along because
        // updateSendState takes one.
        TaskRunner.execute(new RealmTask<String>("MessageManager.mtcImMessageMarkRead", context, result) {
            @Override
            protected void execute(String s) {
                Logger.info("MessageManager", "receive im read message:" + s);
                ImMarkReceivedReadInfo info = GsonUtils.fromJson(s, ImMarkReceivedReadInfo.class);
                MessageStorage.updateSendState(context, realm, info.getMtcImLabelKey(), info.getMtcImMsgIdKey());
            }
        });
    }

    /**
     * Receive system message.
     *
     * @param context the context
     * @param result  the result
     */
    public static void receiveSystemMessage(Context context, String result) {
        // System messages come from a sender uid rather than a conversation label. They are
        // checked against systemMessageTypes and stored through addMessageLog with show set to
        // true, so each stored one is also counted by ImTracker.reportSysmsg.
        TaskRunner.execute(new RealmTask<String>("MessageManager.mtcImSystemDidReceive", context, result) {
            @Override
            protected void execute(String s) {
                Logger.info("MessageManager", "receive im system message:" + s);
                ImSystemInfo info = GsonUtils.fromJson(s, ImSystemInfo.class);
                final String senderUid = info.getMtcImSenderUidKey();
                final int msgId = info.getMtcImMsgIdKey();
                final String infoType = info.getMtcImInfoTypeKey();
                // Every received type is counted before validation, including types dropped below.
                ImTracker.reportImReceivedType(infoType);
                // Notify the end of message processing
                ImRequests.notifyEnd(senderUid, msgId).subscribe();

                // Check info type
                boolean validType = false;
                for (String type : systemMessageTypes) {
                    if (type.equals(infoType)) {
                        validType = true;
                        break;
                    }
                }
                if (!validType) {
                    Logger.info("MessageManager", "Unsupported system type:" + infoType);
                    return;
                }
                // Link messages need a cover and a title; Text messages need a summary. Each
                // missing field drops the message with a log entry.
                ImSystemInfo.MtcImParametersKeyBean parameters = info.getMtcImParametersKey();
                // Link
                if ("Link".equals(infoType)) {
                    if (TextUtils.isEmpty(parameters.getCover())) {
                        Logger.info("MessageManager", "Link type message must has cover data");
                        return;
                    }
                    if (TextUtils.isEmpty(parameters.getTitle())) {
                        Logger.info("MessageManager", "Link type message must has title data");
                        return;
                    }
                    // The cover image is preloaded only on unmetered networks, so the link preview
                    // does not use metered data in the background.
                    if (!MtcDelegate.isNetworkMetered(context)) {
                        ImageLoader2.loadUrl(context, ImageLoader2.normalizeUrl(parameters.getCover()), null);
                    }
                }
                // Text
                if ("Text".equals(infoType) && TextUtils.isEmpty(parameters.getSummary())) {
                    Logger.info("MessageManager", "Text type message must has summary data");
                    return;
                }
                // Create data
                long ts = info.getMtcImTimeKey();
                // Only Text and Link pass validation, so 12 applies to Link and 2 to Text. For
                // Link the whole parameters object is stored as JSON; for Text only the summary.
                int subType = 12;
                String content = null;
                if ("Text".equals(infoType)) {
                    subType = 2;
                    content = parameters.getSummary();
                } else {
                    content = GsonUtils.toJson(parameters);
                }
                // The sender uid serves as both the conversation uid and the sender; group id,
                // group name and sender name are null.
                addMessageLog(realm, subType, senderUid, null, null, senderUid, null, msgId, content, ts, true);
            }
        });
    }

    /**
     * Refresh message network.
     *
     * @param context the context
     * @param result  the result
     */
    public static void handleRefreshOk(Context context, String result) {
        // Ready is set before the status list is parsed; handleRefreshFail checks this flag and
        // stops retrying once it is set.
        ProfileManager.getInstance(context).setReady(true);

        TaskRunner.execute(new RealmTask<ImRefreshInfo>("MessageManager.mtcImRefreshOk", context, GsonUtils.fromJson(result, ImRefreshInfo.class)) {
            @Override
            protected void execute(ImRefreshInfo info) {
                // Each status entry may update two marks for one conversation: the last received
                // id and the last read id.
                List<ImRefreshInfo.MtcImStatusKeyBean> list = info.getMtcImStatusKey();
                if (list == null || list.isEmpty()) {
                    return;
                }
                for (ImRefreshInfo.MtcImStatusKeyBean bean : list) {
                    String imUid = bean.getMtcImLabelKey();
                    // Entries with an empty label or an Org/ label are skipped here, while the
                    // receive handlers strip the Org/ prefix and keep those messages.
                    if (TextUtils.isEmpty(imUid) || imUid.startsWith("Org/")) {
                        continue;
                    }
                    if (imUid.startsWith("")) {
                        imUid = imUid.substring(4);
                    }
                    int receivedMsgid = bean.getMtcImLastRecvMessageIdKey();
                    // A value of -1 in either field skips that update; the received mark is
                    // applied before the read mark.
                    if (receivedMsgid != -1) {
                        MessageStorage.markReceivedState(realm, imUid, receivedMsgid);
                    }
                    int readMsgid = bean.getMtcImLastReadMessageIdKey();
                    if (readMsgid != -1) {
                        MessageStorage.updateSendState(context, realm, imUid, readMsgid);
                    }
                }
            }
        });
    }

    /**
     * Handle refresh fail.
     */
    public static void handleRefreshFail(Context context, String jsonResult) {
        // Failures after a successful refresh are ignored.
        if (ProfileManager.getInstance(context).isReady()) {
            return;
        }
        String reason = ImTracker.parseImReasonDetail(jsonResult);
        // The failure count is kept in ProfileManager's state and grows by one on each call; the
        // UI log is written only when the new count equals 1.
        int state = ProfileManager.getInstance(context).getState();
        state = state + 1;
        ProfileManager.getInstance(context).setState(state);
        ImTracker.reportImRefreshFail(reason, state);
        if (state == 1) {
            Logger.logUi(String.format(Locale.US, "imRefreshFail:%s %d", reason, state), "");
        }
        // Each failure starts another refresh right away; the cycle ends once handleRefreshOk sets
        // the ready flag.
        ImRequests.refreshIm().subscribe();
    }


    /**
     * Notify buddy status.
     *
     * @param result the result
     */
    public static void notifyBuddyStatus(String result) {
        // Nothing is stored; the parsed status goes onto RxBus for whoever subscribes to
        // MtcBuddyStatusInfo.
        MtcBuddyStatusInfo info = GsonUtils.fromJson(result, MtcBuddyStatusInfo.class);
        RxBus.getInstance().post(info);
    }

    /**
     * Receive group apply.
     *
     * @param context  the context
     * @param infoJson the infoJson
     */
    public static void receiveGroupApply(Context context, String infoJson) {
        // With no scheduler in this chain, all of it runs synchronously on the calling thread.
        // Every rejection is thrown as a CodedException, logged by doOnError and turned into
        // false, and that value is then discarded.
        io.reactivex.Observable.just(new Pair<>(context, infoJson))
                .map(pair -> {
                    ImGroupApplyInfo groupApplyInfo = GsonUtils.fromJson(pair.getSecond(), ImGroupApplyInfo.class);
                    String inviterId = groupApplyInfo.getInviterId();
                    // The inviter must be someone else, and the invited user must be the current
                    // user; otherwise the apply is rejected.
                    if (TextUtils.isEmpty(inviterId) || inviterId.equals(ProfileManager.getInstance(pair.getFirst()).getUid())) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid inviter id:" + inviterId));
                    }
                    String userUid = groupApplyInfo.getUserUid();
                    if (TextUtils.isEmpty(userUid) || !userUid.equals(ProfileManager.getInstance(pair.getFirst()).getUid())) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid user id:" + userUid));
                    }
                    int relationType = groupApplyInfo.getRelationType();
                    // Only relation type 4097 is accepted as a group apply.
                    if (relationType != 4097) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid relation type:" + relationType));
                    }
                    ServerGroupInviteInfo description = GsonUtils.fromJson(groupApplyInfo.getDescription(), ServerGroupInviteInfo.class);
                    if (description == null) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid description:" + groupApplyInfo.getDescription()));
                    }
                    // An apply without an imdn id is rejected before any log is built.
                    if (TextUtils.isEmpty(description.getMtcImImdnIdKey())) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid imdn id"));
                    }
                    return pair;
                })
                .map(pair -> {
                    // The JSON is parsed again rather than passed on; only the pair travels
                    // between the two map steps.
                    ImGroupApplyInfo groupApplyInfo = GsonUtils.fromJson(pair.getSecond(), ImGroupApplyInfo.class);
                    ServerGroupInviteInfo description = GsonUtils.fromJson(groupApplyInfo.getDescription(), ServerGroupInviteInfo.class);
                    // Group id, group name and apply id come from the outer apply and are written
                    // into the description, which becomes the stored message content.
                    description.setGroupId(groupApplyInfo.getRid());
                    description.setGroupName(groupApplyInfo.getDisplayName());
                    description.setApplyId(groupApplyInfo.getApplyId());
                    String descriptionJson = GsonUtils.toJson(description);
                    // The log gets msgId -1, type 23, the server time and the inviter as both
                    // conversation and sender.
                    return CallLog.createLog(-1, groupApplyInfo.getInviterId(), null, groupApplyInfo.getInviterName(),
                            23, descriptionJson, groupApplyInfo.getServerTime(), groupApplyInfo.getInviterId(), groupApplyInfo.getInviterName(),
                            description.getMtcImImdnIdKey());
                })
                .zipWith(io.reactivex.Observable.just(context), (callLog, ctx) -> {
                    Realm realm = RealmHelper.getRealm(ctx);
                    try {
                        CallLog res = MessageStorage.addMessage(realm, callLog);
                        if (res == null) {
                            // A duplicate is raised as an error, so it shows up in the "Group
                            // apply fail" log rather than passing silently.
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("callLog already exist"));
                        }
                        CallLog updatedLog = res.copy();
                        ConversationManager.updateConversation(realm, updatedLog);
                        // The notification uses the log built in the map step, not the stored
                        // copy.
                        NotificationDispatcher.send(callLog);
                        if (ContactHelper.isStrangerContact(realm, updatedLog.getSenderUid(), null, updatedLog.getSenderName(), null, null)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageListChangedEvent());
                        }
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                    return true;
                })
                .doOnError(throwable -> Logger.errorWithException("MessageManager", "Group apply fail", throwable))
                .onErrorReturnItem(false)
                .subscribe();
    }

    /**
     * IM网络收到验证申请.
     *
     * @param context 上下文
     * @param infoJson 验证信息
     */
    public static void receiveBuddyApply(Context context, String infoJson) {
        // Same shape as receiveGroupApply, plus a blocked-contact check. Here the message time is
        // the local clock, and RxDisposables.customSchedulerToMain chooses the threads.
        io.reactivex.Observable.just(new Pair<>(context, infoJson))
                .map(pair -> {
                    ImBuddyApplyInfo buddyApplyInfo = GsonUtils.fromJson(pair.getSecond(), ImBuddyApplyInfo.class);
                    ServerBuddyInviteInfo description = GsonUtils.fromJson(buddyApplyInfo.getDescription(), ServerBuddyInviteInfo.class);
                    if (description == null) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid description:" + buddyApplyInfo.getDescription()));
                    }
                    // getRid() is the inviter here; it must be non-empty and differ from the
                    // current user's uid.
                    if (TextUtils.isEmpty(buddyApplyInfo.getRid()) || buddyApplyInfo.getRid().equals(ProfileManager.getInstance(pair.getFirst()).getUid())) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid inviter id:" + buddyApplyInfo.getRid()));
                    }
                    ServerFriend invite = null;
                    // This check uses the default Realm, while the storage step later opens a
                    // Realm from the context.
                    Realm realm = RealmHelper.getDefaultRealm();
                    try {
                        ServerFriend friend = BuddyRelationSync.findOrCreateFriendFull(realm, buddyApplyInfo.getRid(), null, false, null, null, null, null, null, false);
                        if (friend != null) {
                            // The blocked check below reads from invite, which is taken before the
                            // Realm closes in the finally block.
                            invite = friend.copy();
                        }
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                    if (invite != null) {
                        if (invite.isBlocked()) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("inviter is blocked"));
                        }
                    }
                    return pair;
                })
                .map(pair -> {
                    ImBuddyApplyInfo buddyApplyInfo = GsonUtils.fromJson(pair.getSecond(), ImBuddyApplyInfo.class);
                    ServerBuddyInviteInfo description = GsonUtils.fromJson(buddyApplyInfo.getDescription(), ServerBuddyInviteInfo.class);
                    description.setApplyId(buddyApplyInfo.getApplyId());
                    String descriptionJson = GsonUtils.toJson(description);
                    // Type 25 with msgId -1; the imdn id comes from the description.
                    return CallLog.createLog(-1, buddyApplyInfo.getRid(), null, buddyApplyInfo.getDisplayName(),
                            25, descriptionJson, System.currentTimeMillis(), buddyApplyInfo.getRid(), buddyApplyInfo.getDisplayName(),
                            description.getImdnId());
                })
                .zipWith(io.reactivex.Observable.just(context), (callLog, ctx) -> {
                    Realm realm = RealmHelper.getRealm(ctx);
                    try {
                        CallLog res = MessageStorage.addMessage(realm, callLog);
                        if (res == null) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("callLog already exist"));
                        }
                        CallLog updatedLog = res.copy();
                        ConversationManager.updateConversation(realm, updatedLog);
                        NotificationDispatcher.send(callLog);
                        if (ContactHelper.isStrangerContact(realm, updatedLog.getSenderUid(), null, updatedLog.getSenderName(), null, null)) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageListChangedEvent());
                        }
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                    return true;
                })
                .doOnError(throwable -> Logger.errorWithException("MessageManager", "Buddy apply fail", throwable))
                .onErrorReturnItem(false)
                .compose(RxDisposables.customSchedulerToMain())
                .subscribe();
    }

    /**
     * IM网络收到应用验证完成
     *
     * @param context 上下文
     * @param infoJson 应用验证结果
     */
    public static void receiveBuddyApplyCompleted(Context context, String infoJson) {
        // Upgrades the peer named in an accepted buddy apply to relation type 13 and sends a
        // friend notice when the server update reports success. Invalid input, or a peer already
        // at type 13, ends in the "Buddy apply complete fail" log with false.
        io.reactivex.Observable.just(new Pair<>(context, infoJson))
                .map(pair -> {
                    ImBuddyApplyCompletedInfo completedInfo = GsonUtils.fromJson(pair.getSecond(), ImBuddyApplyCompletedInfo.class);
                    if (completedInfo.getMtcBuddyUpdatedRelationKey() == null) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid MtcBuddyUpdatedRelationKey"));
                    }
                    if (TextUtils.isEmpty(completedInfo.getMtcBuddyUpdatedRelationKey().getRid())) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid MtcBuddyUpdatedRelationKey"));
                    }
                    // The invoker must be someone other than the current user; the error text
                    // shows both uids.
                    if (TextUtils.isEmpty(completedInfo.getInvokerUid()) || completedInfo.getInvokerUid().equals(ProfileManager.getInstance(pair.getFirst()).getUid())) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("invalid inviter id:" + completedInfo.getInvokerUid() + ""
                                + ProfileManager.getInstance(pair.getFirst()).getUid()));
                    }
                    Realm realm = RealmHelper.getDefaultRealm();
                    try {
                        // Any exception in this step, including one from copy(), becomes an error
                        // for the doOnError below.
                        ServerFriend friend = BuddyRelationSync.findOrCreateFriendSimple(realm,
                                completedInfo.getMtcBuddyUpdatedRelationKey().getRid(),
                                completedInfo.getMtcBuddyUpdatedRelationKey().getRid(), false,
                                completedInfo.getMtcBuddyUpdatedRelationKey().getDisplayName(), null, null).copy();
                        if (friend.isRelationType13()) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("peer is friend"));
                        }
                        return friend;
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                })
                .flatMap(serverFriend -> {
                    return MtcUserManager.updateServerFriend(serverFriend.withRelationType(13))
                            .zipWith(io.reactivex.Observable.just(serverFriend), (t1, t2) -> {
                                if (t1) {
                                    MtcUserManager.sendFriendNotice(t2.getUid(), t2.getDisplayName());
                                }
                                return t1;
                            });
                })
                .compose(RxDisposables.customSchedulerToMain())
                .doOnError(throwable -> Logger.errorWithException("MessageManager", "Buddy apply complete fail", throwable))
                .onErrorReturnItem(false)
                .subscribe();
    }

    /**
     * Finds the stored row for an incoming message in conversation imUid. A row matches either
     * when its msgId is non-negative and equals msgId, or when its imdnId is non-empty and equals
     * imdnId; the first match wins. Gaps in a matched row are then filled. Example: a row with
     * msgId -1 and imdnId "x" meets an arrival with msgId 7 and imdnId "x"; it matches by imdnId
     * and gets msgId 7. Callers treat a non-null result as a duplicate.
     */
    private static CallLog findOrUpdateLog(Realm realm, String imUid, int msgId, String imdnId, String content, boolean fromSdk) {
        RealmQuery query = realm.where(CallLog.class).equalTo("uid", imUid).beginGroup().beginGroup();
        // Because the stored msgId must be at least 0, an incoming msgId of -1 can only match by
        // imdnId.
        CallLog log = (CallLog) query.greaterThanOrEqualTo("msgId", 0).equalTo("msgId", Integer.valueOf(msgId)).endGroup().or().beginGroup().isNotNull("imdnId").isNotEmpty("imdnId")
                .equalTo("imdnId", imdnId).endGroup().endGroup().findFirst();
        if (log != null) {
            boolean updateImdnId = TextUtils.isEmpty(log.getImdnId()) && !TextUtils.isEmpty(imdnId);
            boolean updateMsgId = log.getMsgId() == -1 && msgId >= 0;
            // Content is replaced only for SDK deliveries whose content is non-empty and differs
            // from the stored one.
            boolean updateContent = fromSdk && !TextUtils.isEmpty(content) && !content.equals(log.getContent());
            // A transaction is opened only when a field changes. If it fails, it is cancelled
            // without a log entry and the row is still returned, so the caller still treats the
            // message as a duplicate.
            if (updateImdnId || updateMsgId || updateContent) {
                realm.beginTransaction();
                try {
                    if (updateImdnId) {
                        log.setImdnId(imdnId);
                    }
                    if (updateMsgId) {
                        log.setMsgId(msgId);
                    }
                    if (updateContent) {
                        log.setContent(content);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        }
        return log;
    }

    /**
     * Add message log.
     *
     * @param realm    the realm
     * @param infoType the info type
     * @param uid      the uid
     * @param message  the message
     * @param ts       the ts
     */
    public static void addMessageLog(Realm realm, int infoType, String uid, String groupId, String groupName, String senderUid, String senderName,
                                     int msgId, String message, long ts, boolean show) {
        // createLog receives groupId and groupName in the positions where receiveTextMessage
        // passes userUri and displayName; the imdn id is always null here.
        CallLog log = CallLog.createLog(msgId, uid, groupId, groupName, infoType, message, ts, senderUid, senderName, null);
        CallLog added = MessageStorage.addMessage(realm, log);
        // A null result means nothing was stored, so neither the conversation nor a notification
        // is touched.
        if (added == null) {
            return;
        }
        ConversationManager.updateConversation(realm, added);
        NotificationDispatcher.send(log);

        // show only governs the tracker report; the conversation update and notification above
        // happen either way.
        if (!show) {
            return;
        }
        ImTracker.reportSysmsg();
    }

    /**
     * Process server message ids.
     */
    public static void processServerMessageIds(Context context, String msgIds) {
        // The msgIds string is both the input to markImRead and the conversation uid used for
        // clearing and read marks below. Only the first id markImRead emits, other than -2, is
        // paired and processed, because the zip partner emits one item. Errors end the chain
        // quietly.
        io.reactivex.Observable.just(msgIds)
                .flatMap(CallLogMarker::markImRead)
                .flatMap(s -> {
                    if (s != -2) {
                        return io.reactivex.Observable.just(s);
                    } else {
                        return io.reactivex.Observable.empty();
                    }
                })
                .zipWith(io.reactivex.Observable.just(new Pair<>(context, msgIds)), (id, pair) -> {
                    clearNotificationAndCache(pair.getFirst(), pair.getSecond());
                    return new Pair<>(pair.getSecond(), id);
                })
                .compose(RxDisposables.connectedToMain())
                .filter(pair -> ProfileManager.getInstance().isReadReceipts() && UserIdUtils.isUid(pair.getFirst()))
                .flatMap(pair -> ImRequests.markRead(pair.getFirst(), pair.getSecond()))
                .onErrorResumeNext(io.reactivex.Observable.empty())
                .subscribe();
    }

    /**
     * Cancels the conversation's IM notifications, then marks the conversation read through
     * ConversationManager.markUserAsRead.
     */
    private static void clearNotificationAndCache(Context context, String imUid) {
        NotificationDispatcher.cancelIm(context, imUid);
        clearCallLogState(imUid);
    }

    /**
     * 更新会话收到的会议历史记录为已读
     *
     * @param context 上下文
     * @param uid     会话id
     */
    public static void markConfAsRead(Context context, String uid) {
        // Marks only the newest unread type 15 log in the conversation as read and lowers the
        // unread count by one, never below zero. Example: count 1 becomes 0 and the conversation
        // is flagged read; count 0 becomes -1, is clamped back to 0 and also flagged read.
        TaskRunner.execute(new RealmTask<String>("MessageManager.markConfAsRead", context, uid) {
            @Override
            protected void execute(String uid) {
                CallLog last = (CallLog) realm.where(CallLog.class)
                        .equalTo("uid", uid)
                        .equalTo("type", Integer.valueOf(15))
                        .equalTo("read", Boolean.valueOf(false))
                        .sort("timestamp", Sort.DESCENDING)
                        .findFirst();
                if (last == null) {
                    return;
                }

                // The log and its conversation change in one transaction; a failure cancels both
                // without a log entry.
                realm.beginTransaction();
                try {
                    last.setRead(true);
                    Conversation conversation = ConversationManager.getOrCreateConversation(realm, uid, null);
                    if (conversation != null) {
                        conversation.setUnreadCount(conversation.getUnreadCount() - 1);
                        if (conversation.getUnreadCount() < 0) {
                            conversation.setUnreadCount(0);
                        }
                        conversation.setRead(conversation.getUnreadCount() == 0);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Build im info json.
     *
     * @param realm   the realm
     * @param callLog the call log
     * @return the json object
     */
    public static JSONObject buildImInfoJson(Realm realm, CallLog callLog) {
        // Builds the JSON metadata for an outgoing message: the sender display name, the imdn id
        // and the user data as a string. For a named group, GroupName is added to the user data,
        // and the display name becomes the raw member name that ServerMember.findByMemberId
        // returns for the log's uid. A JSONException is logged and the fields set so far are still
        // returned.
        JSONObject json = new JSONObject();
        JSONObject userData;
        try {
            // Unparsable or missing user data starts from an empty object.
            userData = new JSONObject(callLog.getUserData());
        } catch (Exception e) {
            userData = new JSONObject();
        }

        try {
            ProfileManager profileManager = ProfileManager.getInstance();
            json.put("MtcImDisplayNameKey", profileManager.getDisplayName());
            json.put("", callLog.getImdnId());
            if (UserIdUtils.isGroupId(callLog.getUid()) && !TextUtils.isEmpty(callLog.getName())) {
                userData.put("GroupName", callLog.getName());
                ServerMember me = ServerMember.findByMemberId(realm, callLog.getUid());
                if (me != null) {
                    json.put("MtcImDisplayNameKey", me.getMemberNameRaw());
                }
            }
            // The user data is stored as a string value holding JSON, not as a nested object.
            json.put("MtcImUserDataKey", userData.toString());
        } catch (JSONException e) {
            Logger.errorWithException("MessageManager", "get im info json string fail", e);
        }
        return json;
    }

    /**
     * Refresh on launch.
     *
     * @param context the context
     */
    public static void refreshOnLaunch(Context context) {
        // A refresh whose result comes back through handleRefreshOk or handleRefreshFail;
        // notifications not managed by the app are also cancelled.
        ImRequests.refreshIm().subscribe();
        BaseNotificationHandler.cancelUnmanagedNotifications(context);
    }

    static void deleteCallLog(Realm realm, CallLog callLog) {
        // Deletion is by logId, so only the row with that id is removed.
        MessageStorage.deleteLog(realm, callLog.getLogId());
    }

    /**
     * Always reads the MtcImMsgIdKey field, whatever the name suggests. Example:
     * {"MtcImMsgIdKey":5} gives 5; a missing key or malformed JSON gives -1.
     */
    public static int parseIntField(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            return jsonObject.optInt("MtcImMsgIdKey", -1);
        } catch (Exception e) {
            // ignore
        }
        return -1;
    }


    private static void clearCallLogState(String uid) {
        // The second argument to markUserAsRead is always null here.
        ConversationManager.markUserAsRead(uid, null);
    }

    public static void sendGroupNewNotification(String groupId, String groupName, final ServerMember[] members) {
        // Joins the names of members other than the current user with ", ", so self, A and B give
        // "A, B". The result is stored as an outgoing type 9 log in state 0 for the group, and the
        // conversation is updated without a notification. With only the current user in the list,
        // the content is empty.
        TaskRunner.execute(new RealmTask<ServerMember[]>("MessageManager.sendGroupNewNotification", members) {
            @Override
            protected void execute(ServerMember[] members) {
                String memberNames = "";
                for (ServerMember member : members) {
                    if (!member.isSelf()) {
                        if (!TextUtils.isEmpty(memberNames)) {
                            memberNames = memberNames + ", ";
                        }
                        memberNames = memberNames + member.getDisplayName();
                    }
                }
                CallLog log = CallLog.createOutgoing(groupId, null, groupName, 9, memberNames).withState(0);
                CallLog added = MessageStorage.addMessage(realm, log);
                if (added == null) {
                    return;
                }
                ConversationManager.updateConversation(realm, added.copy());
            }
        });

    }

    public static void sendGroupInvite(ServerGroup group, ServerMember member) {
        // Stores an outgoing type 23 log in state 104 in the invited member's conversation, with
        // the group serialized as ServerGroupInviteInfo as content. Only the conversation is
        // updated; no notification is sent.
        io.reactivex.Observable.just(new Pair<>(group, member))
                .map(pair -> CallLog.createOutgoing(pair.getSecond().getUid(), null, pair.getSecond().getDisplayName(), 23,
                        GsonUtils.toJson(new ServerGroupInviteInfo(pair.getFirst()))).withState(104))
                .doOnNext(callLog -> {
                    Realm realm = RealmHelper.getDefaultRealm();
                    try {
                        CallLog res = MessageStorage.addMessage(realm, callLog);
                        if (res == null) {
                            return;
                        }
                        ConversationManager.updateConversation(realm, res.copy());
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                })
                .compose(RxDisposables.customSchedulerToMain())
                .subscribe();
    }

    public static void sendJoinedNotification(Context context, Realm realm, ServerFriend friend) {
        // Uses msgId Integer.MAX_VALUE, type 11, empty content and the current time; the user uri
        // is built from the friend's phone number. The caller owns the realm and its opening and
        // closing.
        CallLog log = CallLog.createLog(Integer.MAX_VALUE, friend.getUid(), UserIdUtils.formatUserUriX("phone", friend.getPhone()), friend.getDisplayName(),
                11, "", System.currentTimeMillis(), friend.getUid(), friend.getDisplayName(), null);

        CallLog added = MessageStorage.addMessage(realm, log);
        if (added == null) {
            return;
        }

        CallLog updated = added.copy();
        ConversationManager.updateConversation(realm, updated);
        // Unlike receiveTextMessage, the notification here uses the stored copy.
        NotificationDispatcher.send(updated);

        // The event is tracked only after the log has actually been stored.
        EventTracker.trackEventPairs(context, "joinedCyvaBexNotification", new String[]{"from", "addedFriends"});
    }

    public static void sendSystemGuide(final CallLogGuide guide) {
        // The timestamp is taken when the call is made, not when the queued task runs.
        long timestamp = System.currentTimeMillis();
        // The system user id is both the conversation and the sender; the content and msgId come
        // from the guide, with type 13.
        final CallLog log = CallLog.createLog(guide.getMsgId(), UserIdUtils.getSystemUserId(), null, null, 13, guide.getContent(), timestamp, UserIdUtils.getSystemUserId(), null, null);
        TaskRunner.execute(new RealmTask<CallLog>("MessageManager.sendSystemGuideFixed", log) {
            @Override
            protected void execute(CallLog callLog) {

                CallLog added = MessageStorage.addMessage(realm, callLog);
                if (added == null) {
                    Logger.error("MessageManager", "add system message failed, " + callLog.toString());
                    return;
                }

                ConversationManager.updateConversation(realm, added);
            }
        });
    }

    public static boolean isReadableFileOrUrl(String input) {
        if (!TextUtils.isEmpty(input)) {
            if (input.startsWith("file://")) {
                String path = Uri.parse(input).getPath();
                if (path.equals("/")) {
                    return false;
                }
                return new File(path).length() > 0;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Maps an add-type code to a localized label; "Group" formats the group name into its string,
     * and unknown codes give an empty string.
     */
    public static String getAddTypeLabel(Context context, String addType, String groupName) {
        if ("".equals(addType)) {
            return context.getString(R.string.Add_by_cyvabex_id);
        } else if ("Contacts".equals(addType)) {
            return context.getString(R.string.Add_from_contacts);
        } else if ("Phone Number".equals(addType)) {
            return context.getString(R.string.Add_by_phone_number);
        } else if ("Facebook".equals(addType)) {
            return context.getString(R.string.Add_from_facebook);
        } else if ("QR Code".equals(addType)) {
            return context.getString(R.string.Add_by_qr_code);
        } else if ("Name Card".equals(addType)) {
            return context.getString(R.string.Add_by_name_card);
        } else if ("Mutual Friends".equals(addType)) {
            return context.getString(R.string.Add_from_mutual_friends);
        } else if ("Group".equals(addType)) {
            return context.getString(R.string.Add_from_group_format, groupName);
        }
        return "";
    }

    /**
     * Only local state is created here. An unknown group is stored with an empty member list and a
     * pinyin sort key, then a group refresh starts from the last full-fetch time. A known group
     * with no members is refreshed individually; a group with members is left unchanged.
     */
    private static void createGroupIfMissing(Context context, Realm realm, String groupId, String groupName,
                                             String senderUid, String senderName) {

        ServerGroup group = ServerGroupHelpers.findGroup(realm, groupId);
        if (group == null) {
            group = new ServerGroup();
            group.setGroupId(groupId);
            group.setGroupName(groupName);
            group.setSortKey(StringUtils.toPinyin(groupName));
            group.setMemberList(com.google.common.collect.Lists.newArrayList(new ServerMember[]{}));
            ServerGroupHelpers.refreshGroups(true, new ServerGroup[]{group});
            GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(realm)).subscribe();
        } else if (group.getMembers().size() == 0) {
            ServerGroupHelpers.updateGroup(groupId);
        }
    }

    /**
     * Sends a new outgoing log: markLogPending sets state 102, ImRequests.sendInfo sends it, and
     * sendLogAndCheck stores state 108. Any error along the way makes the result false instead of
     * an error.
     */
    public static io.reactivex.Observable<Boolean> processNewCallLog(CallLog callLog) {
        return io.reactivex.Observable.just(callLog)
                .map(MessageManager::markLogPending)
                .compose(RxDisposables.connectedToMain())
                .flatMap(ImRequests::sendInfo)
                .flatMap(MessageManager::sendLogAndCheck)
                .onErrorReturnItem(false);
    }

    private static CallLog markLogPending(CallLog callLog) throws Exception {
        // Returns callLog.withState(102) unchanged otherwise; no Realm is involved at this step.
        return callLog.withState(102);
    }

    private static ObservableSource<Boolean> sendLogAndCheck(CallLog callLog) throws Exception {
        // Runs after a successful send; the stored state change happens in resetLogState and the
        // emitted value comes from confirmLogSaved.
        return io.reactivex.Observable.just(callLog)
                .doOnNext(log -> resetLogState(log))
                .compose(RxDisposables.customSchedulerToMain())
                .map(MessageManager::confirmLogSaved);
    }

    private static void resetLogState(CallLog callLog) throws Exception {
        Realm realm = RealmHelper.getDefaultRealm();
        try {
            // Only a row that is not yet in state 108 is changed, so a repeated call leaves the
            // conversation alone.
            CallLog log = (CallLog) realm.where(CallLog.class).equalTo("logId", Integer.valueOf(callLog.getLogId()))
                    .notEqualTo("state", Integer.valueOf(108)).findFirst();
            if (log != null) {
                // The state change and the conversation update share one transaction; a failure
                // cancels both without a log entry.
                realm.beginTransaction();
                try {
                    log.withState(108);
                    ConversationManager.updateConversation(realm, log);
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Returns true for every input, so a send that reaches this step always reports success.
     */
    private static Boolean confirmLogSaved(CallLog callLog) throws Exception {
        return true;
    }
}
