package com.zenrimex.cyvabex.calllog;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.FriendEntry;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.realm.ContactHelper;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.ImportFlag;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationManager {
    /**
     * 修复异常数据
     */
    public static void fixConversations() {
        Observable.just(true)
                .doOnNext(aBoolean -> {
                    try (Realm realm = RealmHelper.getRealm()) {
                        realm.beginTransaction();
                        try {
                            final RealmResults<Conversation> allConversations = queryAllByTimestamp(realm);
                            Set<String> uidSet = new HashSet<>();
                            List<Conversation> needRemoveList = new ArrayList<>();
                            for (Conversation conversation : allConversations) {
                                String uidCombine = conversation.getUid() + "_" + conversation.getUri();
                                if (uidSet.contains(uidCombine)) {
                                    needRemoveList.add(conversation);
                                } else {
                                    uidSet.add(uidCombine);
                                }
                            }
                            for (Conversation conversation : needRemoveList) {
                                conversation.deleteFromRealm();
                            }
                            //将CallLog 进行状态修正
                            RealmResults<CallLog> needFixStateCallLogs = realm.where(CallLog.class)
                                    .equalTo("incoming", Boolean.valueOf(true))
                                    .equalTo("state", 0)
                                    .findAll();
                            RealmResults<CallLog> needFixStateCallLogs1 = realm.where(CallLog.class)
                                    .equalTo("incoming", Boolean.valueOf(false))
                                    .equalTo("state", 0)
                                    .findAll();
                            RealmResults<CallLog> needFixStateCallLogs2 = realm.where(CallLog.class)
                                    .equalTo("state", 4)
                                    .findAll();
                            for (CallLog log: needFixStateCallLogs) {
                                log.setState(3);
                            }
                            for (CallLog log : needFixStateCallLogs1) {
                                log.setState(2);
                            }
                            for (CallLog log : needFixStateCallLogs2) {
                                log.setState(200);
                            }
                            //将Conversation 进行状态修正
                            RealmResults<Conversation> needFixConversation = realm.where(Conversation.class)
                                    .equalTo("incoming", Boolean.valueOf(true))
                                    .equalTo("state", 0)
                                    .findAll();
                            RealmResults<Conversation> needFixConversation1 = realm.where(Conversation.class)
                                    .equalTo("incoming", Boolean.valueOf(false))
                                    .equalTo("state", 0)
                                    .findAll();
                            RealmResults<Conversation> needFixConversation2 = realm.where(Conversation.class)
                                    .equalTo("state", 4)
                                    .findAll();
                            for (Conversation log: needFixConversation) {
                                log.setState(3);
                            }
                            for (Conversation log : needFixConversation1) {
                                log.setState(2);
                            }
                            for (Conversation log : needFixConversation2) {
                                log.setState(200);
                            }
                            //将CallConversation 进行状态修正
                            RealmResults<CallConversation> needFixCallConversation = realm.where(CallConversation.class)
                                    .equalTo("incoming", Boolean.valueOf(true))
                                    .equalTo("state", 0)
                                    .findAll();
                            RealmResults<CallConversation> needFixCallConversation1 = realm.where(CallConversation.class)
                                    .equalTo("incoming", Boolean.valueOf(false))
                                    .equalTo("state", 0)
                                    .findAll();
                            RealmResults<CallConversation> needFixCallConversation2 = realm.where(CallConversation.class)
                                    .equalTo("state", 4)
                                    .findAll();
                            for (CallConversation log: needFixCallConversation) {
                                log.setState(3);
                            }
                            for (CallConversation log : needFixCallConversation1) {
                                log.setState(2);
                            }
                            for (CallConversation log : needFixCallConversation2) {
                                log.setState(200);
                            }
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                })
                .compose(RxDisposables.customSchedulerToMain())
                .subscribe();
    }


    public static RealmResults<Conversation> queryTopConversations(Realm realm) {
        return realm.where(Conversation.class)
                .notEqualTo("type", 100)
                .notEqualTo("uid", UserIdUtils.getSystemUserId())
                .notEqualTo("serverFriend.relationType", 13)
                .beginGroup()
                .not()
                .like("uid", "9999-*")
                .endGroup()
                .sort("timestamp", Sort.DESCENDING).findAll();
    }

    public static RealmResults<Conversation> queryStickyConversations(Realm realm) {
        return realm.where(Conversation.class)
                .equalTo("uid", UserIdUtils.getSystemUserId())
                .or()
                .like("uid", "9999-*")
                .or()
                .equalTo("serverFriend.relationType", 13)
                .sort(new String[]{"sticky", "timestamp"}, new Sort[]{Sort.DESCENDING, Sort.DESCENDING}).findAllAsync();
    }

    public static RealmResults<Conversation> queryConversations(Realm realm, boolean group) {
        if (!group) return queryNonGroupConversations(realm);
        return realm.where(Conversation.class)
                .like("uid", "9999-*")
                .or()
                .like("uid", "9999_*")
                .equalTo("serverFriend.relationType", 13)
                .sort(new String[]{"sticky", "timestamp"}, new Sort[]{Sort.DESCENDING, Sort.DESCENDING}).findAll();
    }

    private static RealmResults<Conversation> queryUnreadConversations(Realm realm) {
        return realm.where(Conversation.class)
                .beginGroup()
                .equalTo("uid", UserIdUtils.getSystemUserId())
                .or()
                .like("uid", "9999-*")
                .or()
                .equalTo("serverFriend.relationType", 13)
                .endGroup()
                .equalTo("mute", 0)
                .findAll();
    }

    public static int getUnreadCount(Realm realm) {
        Number number = queryUnreadConversations(realm).sum("unreadCount");
        return number == null ? 0 : number.intValue();
    }

    private static RealmResults<Conversation> queryAllByTimestamp(Realm realm) {
        return realm.where(Conversation.class)
                .sort("timestamp", Sort.DESCENDING).findAll();
    }

    public static RealmResults<Conversation> queryNonGroupConversations(Realm realm) {
        return realm.where(Conversation.class)
                .like("uid", "9999_*")
                .equalTo("serverFriend.relationType", 13)
                .sort("timestamp", Sort.DESCENDING).findAll();
    }

    private static void refreshConversationLog(Conversation conversation, Realm realm) {
        refreshLastLog(realm, conversation);
    }

    public static void refreshConversation(Realm realm, Conversation conversation) {
        realm.executeTransaction(realm1 -> {
            refreshConversationLog(conversation, realm1);
        });
    }

    public static Conversation findConversationByLog(Realm realm, CallLog log) {
        return findConversation(realm, log.getUid(), log.getUri());
    }

    public static String getDisplayName(Conversation conversation) {
        return getDisplayName(App.getInstance(), conversation);
    }

    public static String getDisplayName(Context context, Conversation conversation) {
        if (conversation == null) return "";
        if (UserIdUtils.isSystemUid(conversation.getUid())) {
            return context.getString(R.string.im_system_display_name);
        }
        String name = conversation.getDisplayName();
        return name == null ? "" : name;
    }

    public static String getLogDisplayName(Realm realm, CallLog log) {
        Conversation conversation = findConversationByLog(realm, log);
        if (conversation == null) {
            return log.getName();
        } else {
            return getDisplayName(conversation);
        }
    }

    public static RealmResults<CallLog> queryLogsOfConversation(Realm realm, Conversation conversation) {
        return realm.where(CallLog.class)
                .equalTo("uid", conversation.getUid())
                .or()
                .beginGroup()
                .isNotNull("uri")
                .isNotEmpty("uri")
                .equalTo("uri", conversation.getUri())
                .endGroup()
                .sort("timestamp", Sort.ASCENDING).findAll();
    }

    /**
     * Must run inside a write transaction. Recounts the conversation's unread logs (state 108 logs
     * are not counted, as in fillConversation).
     */
    public static void updateUnreadCount(Realm realm, Conversation conversation) {
        int count = 0;
        for (CallLog log : queryLogsOfConversation(realm, conversation)) {
            if (log.getState() != 108 && !log.isRead()) {
                count++;
            }
        }
        conversation.setUnreadCount(count);
    }

    public static void markUserAsRead(final String uid, final String uri) {
        TaskRunner.run(new RealmTask<Void>("ConversationManager.markUserAsRead", null) {
            @Override
            protected void execute(Void param) {
                Conversation conversation = findConversation(realm, uid, uri);
                if (conversation == null) {
                    return;
                }
                realm.beginTransaction();
                try {
                    conversation.setUnreadCount(0);
                    conversation.setRead(true);
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    public static void updateConversation(Realm realm, CallLog callLog) {
        if (realm.isInTransaction()) {
            applyCallLog(realm, callLog);
        } else {
            realm.beginTransaction();
            try {
                applyCallLog(realm, callLog);
                realm.commitTransaction();
            } catch (Throwable e) {
                Logger.errorWithException("ConversationManager", "update to conversation out of transaction fail", e);
            } finally {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    public static void applyCallLog(Realm realm, CallLog callLog) {
        Conversation conversation = getOrCreateConversation(realm, callLog.getUid(), callLog.getUri());
        fillConversation(realm, conversation, callLog);
    }

    private static void fillConversation(Realm realm, Conversation conversation, CallLog callLog) {
        if (!TextUtils.isEmpty(callLog.getUid())) {
            conversation.setUid(callLog.getUid());
        }
        if (!TextUtils.isEmpty(callLog.getName())) {
            conversation.setName(callLog.getName());
        }
        if (callLog.getState() == 108 && !callLog.isRead()) {
            conversation.setUnreadCount(conversation.getUnreadCount() - 1);
        } else if (callLog.getState() != 108 && !callLog.isRead() && !callLog.isSpecialCallType()) {
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
        }
        conversation.setRead(callLog.isRead());
        ServerFriend f = conversation.getServerFriend();
        if (f == null || !TextUtils.equals(f.getUid(), conversation.getUid())) {
            ServerFriend bf = BuddyRelationSync.resolveRelation(realm, conversation.getUid(), conversation.getUri(), false,
                    callLog.getName(), null, conversation.getRemark());
            conversation.setServerFriend(bf);
            if (bf != null) {
                conversation.setMute(bf.getMute());
                conversation.setSticky(bf.getSticky());
            }
        }
        ServerGroup sg = conversation.getServerGroup();
        if (sg == null || !TextUtils.equals(sg.getGroupId(), conversation.getUid())) {
            sg = ServerGroupHelpers.findGroup(realm, conversation.getUid());
            conversation.setServerGroup(sg);
            if (sg != null) {
                conversation.setMute(sg.getMute());
                conversation.setSticky(sg.getSticky());
            }
        }
        boolean applyLog = conversation.getTimestamp() <= callLog.getTimestamp();
        if (applyLog && (conversation.getType() != 25 || conversation.getServerFriend().isFriend())) {
            conversation.updateFromCallLog(callLog);
        }
    }

    public static Conversation findConversation(Realm realm, String uid, String uri) {
        Conversation conversation = null;
        if (!TextUtils.isEmpty(uid)) {
            conversation = realm.where(Conversation.class).equalTo("uid", uid).findFirst();
        }
        if (conversation == null && !TextUtils.isEmpty(uri)) {
            conversation = realm.where(Conversation.class).equalTo("uri", uri)
                    .isEmpty("uid").findFirst();
        }
        return conversation;
    }

    public static void refreshLastLog(Realm realm, Conversation conversation) {
        Conversation c = findConversation(realm, conversation.getUid(), conversation.getUri());
        if (c != null) {
            CallLog log;
            if (TextUtils.isEmpty(c.getUid())) {
                log = realm.where(CallLog.class)
                        .equalTo("uri", c.getUri())
                        .isEmpty("uid")
                        .sort("timestamp", Sort.DESCENDING).findFirst();
            } else {
                log = realm.where(CallLog.class)
                        .equalTo("uid", c.getUid())
                        .sort("timestamp", Sort.DESCENDING).findFirst();
            }
            if (log == null) {
                c.setType(-1);
                c.setContentValue("");
            } else {
                c.updateFromCallLog(log);
            }
        }
    }

    public static Conversation getOrCreateConversation(Realm realm, String uid, String uri) {
        Conversation conversation = findConversation(realm, uid, uri);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setUid(uid);
            conversation.setUri(uri);
            conversation = realm.copyToRealm(conversation, new ImportFlag[0]);
        }
        // 尚无关联的好友条目时为陌生联系人补建一条
        if (UserIdUtils.isUid(uid) && conversation.getMemberList().first(null) == null &&
                ContactHelper.isStrangerContact(realm, uid, uri, null, null, null)) {
            realm.copyToRealm(new FriendEntry()
                            .withUid(uid)
                            .withTimestamp(System.currentTimeMillis())
                            .withServerFriend(BuddyRelationSync.ensureRelation(realm, uid, uri, false))
                            .withConversation(conversation), new ImportFlag[0]);
        }
        return conversation;
    }

    public static void updateMute(String uid, int mute) {
        TaskRunner.run(new RealmTask<Void>("ConversationManager.updateMute", null) {
            @Override
            protected void execute(Void param) {
                Conversation conversation = findConversation(realm, uid, null);
                if (conversation == null) {
                    return;
                }
                realm.beginTransaction();
                try {
                    conversation.setMute(mute);
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    public static void updateSticky(String uid, String name, int sticky) {
        TaskRunner.run(new RealmTask<Void>("ConversationManager.updateSticky", null) {
            @Override
            protected void execute(Void param) {
                Conversation conversation = findConversation(realm, uid, null);
                realm.beginTransaction();
                try {
                    if (conversation == null) {
                        conversation = new Conversation();
                        conversation.setUid(uid);
                        conversation.setName(name);
                        ServerFriend bf = BuddyRelationSync.resolveRelation(realm, uid, null, false, name,
                                null, null);
                        if (bf != null) {
                            conversation.setServerFriend(bf);
                            conversation.setMute(bf.getMute());
                        }
                        ServerGroup sg = ServerGroupHelpers.findGroup(realm, uid);
                        if (sg != null) {
                            conversation.setServerGroup(sg);
                            conversation.setMute(sg.getMute());
                        }
                        conversation.setSticky(sticky);
                        conversation.setTimestamp(System.currentTimeMillis());
                        realm.copyToRealm(conversation, new ImportFlag[0]);
                    } else {
                        conversation.setSticky(sticky);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }
}
