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
import com.cyvabex.AppResources;

import io.a.l;
import io.realm.aj;
import io.realm.am;
import io.realm.m;
import io.realm.w;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationManager {
    /**
     * 修复异常数据
     */
    public static void fixConversations() {
        l.just(true)
                .doOnNext(aBoolean -> {
                    try (w realm = RealmHelper.getRealm()) {
                        realm.c();
                        try {
                            final aj<Conversation> allConversations = queryAllByTimestamp(realm);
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
                                conversation.ar();
                            }
                            //将CallLog 进行状态修正
                            aj<CallLog> needFixStateCallLogs = realm.b(CallLog.class)
                                    .a("incoming", Boolean.valueOf(true))
                                    .a("state", 0)
                                    .g();
                            aj<CallLog> needFixStateCallLogs1 = realm.b(CallLog.class)
                                    .a("incoming", Boolean.valueOf(false))
                                    .a("state", 0)
                                    .g();
                            aj<CallLog> needFixStateCallLogs2 = realm.b(CallLog.class)
                                    .a("state", 4)
                                    .g();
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
                            aj<Conversation> needFixConversation = realm.b(Conversation.class)
                                    .a("incoming", Boolean.valueOf(true))
                                    .a("state", 0)
                                    .g();
                            aj<Conversation> needFixConversation1 = realm.b(Conversation.class)
                                    .a("incoming", Boolean.valueOf(false))
                                    .a("state", 0)
                                    .g();
                            aj<Conversation> needFixConversation2 = realm.b(Conversation.class)
                                    .a("state", 4)
                                    .g();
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
                            aj<CallConversation> needFixCallConversation = realm.b(CallConversation.class)
                                    .a("incoming", Boolean.valueOf(true))
                                    .a("state", 0)
                                    .g();
                            aj<CallConversation> needFixCallConversation1 = realm.b(CallConversation.class)
                                    .a("incoming", Boolean.valueOf(false))
                                    .a("state", 0)
                                    .g();
                            aj<CallConversation> needFixCallConversation2 = realm.b(CallConversation.class)
                                    .a("state", 4)
                                    .g();
                            for (CallConversation log: needFixCallConversation) {
                                log.setState(3);
                            }
                            for (CallConversation log : needFixCallConversation1) {
                                log.setState(2);
                            }
                            for (CallConversation log : needFixCallConversation2) {
                                log.setState(200);
                            }
                            realm.d();
                        } catch (Throwable e) {
                            if (realm.b()) {
                                realm.e();
                            }
                        }
                    }
                })
                .compose(RxDisposables.customSchedulerToMain())
                .subscribe();
    }


    public static aj<Conversation> queryTopConversations(w realm) {
        return realm.b(Conversation.class)
                .b("type", 100)
                .b("uid", UserIdUtils.getSystemUserId())
                .b("serverFriend.relationType", 13)
                .a()
                .e()
                .d("uid", "9999-*")
                .b()
                .a("timestamp", am.DESCENDING).g();
    }

    public static aj<Conversation> queryStickyConversations(w realm) {
        return realm.b(Conversation.class)
                .a("uid", UserIdUtils.getSystemUserId())
                .c()
                .d("uid", "9999-*")
                .c()
                .a("serverFriend.relationType", 13)
                .a(new String[]{"sticky", "timestamp"}, new am[]{am.DESCENDING, am.DESCENDING}).h();
    }

    public static aj<Conversation> queryConversations(w realm, boolean group) {
        if (!group) return queryNonGroupConversations(realm);
        return realm.b(Conversation.class)
                .d("uid", "9999-*")
                .c()
                .d("uid", "9999_*")
                .a("serverFriend.relationType", 13)
                .a(new String[]{"sticky", "timestamp"}, new am[]{am.DESCENDING, am.DESCENDING}).g();
    }

    private static aj<Conversation> queryUnreadConversations(w realm) {
        return realm.b(Conversation.class)
                .a()
                .a("uid", UserIdUtils.getSystemUserId())
                .c()
                .d("uid", "9999-*")
                .c()
                .a("serverFriend.relationType", 13)
                .b()
                .a("mute", 0)
                .g();
    }

    public static int getUnreadCount(w realm) {
        Number number = ((io.realm.u) queryUnreadConversations(realm)).a("unreadCount");
        return number == null ? 0 : number.intValue();
    }

    private static aj<Conversation> queryAllByTimestamp(w realm) {
        return realm.b(Conversation.class)
                .a("timestamp", am.DESCENDING).g();
    }

    public static aj<Conversation> queryNonGroupConversations(w realm) {
        return realm.b(Conversation.class)
                .d("uid", "9999_*")
                .a("serverFriend.relationType", 13)
                .a("timestamp", am.DESCENDING).g();
    }

    private static void refreshConversationLog(Conversation conversation, w realm) {
        refreshLastLog(realm, conversation);
    }

    public static void refreshConversation(w realm, Conversation conversation) {
        realm.a(realm1 -> {
            refreshConversationLog(conversation, realm1);
        });
    }

    public static Conversation findConversationByLog(w realm, CallLog log) {
        return findConversation(realm, log.getUid(), log.getUri());
    }

    public static String getDisplayName(Conversation conversation) {
        return getDisplayName(App.getInstance(), conversation);
    }

    public static String getDisplayName(Context context, Conversation conversation) {
        if (conversation == null) return "";
        if (UserIdUtils.isSystemUid(conversation.getUid())) {
            return context.getString(AppResources.AppStrings.im_system_display_name);
        }
        String name = conversation.getDisplayName();
        return name == null ? "" : name;
    }

    public static String getLogDisplayName(w realm, CallLog log) {
        Conversation conversation = findConversationByLog(realm, log);
        if (conversation == null) {
            return log.getName();
        } else {
            return getDisplayName(conversation);
        }
    }

    public static aj<CallLog> queryLogsOfConversation(w realm, Conversation conversation) {
        return realm.b(CallLog.class)
                .a("uid", conversation.getUid())
                .c()
                .a()
                .b("uri")
                .d("uri")
                .a("uri", conversation.getUri())
                .b()
                .a("timestamp", am.ASCENDING).g();
    }

    public static void markUserAsRead(final String uid, final String uri) {
        TaskRunner.run(new RealmTask<Void>("ConversationManager.markUserAsRead", null) {
            @Override
            protected void execute(Void param) {
                Conversation conversation = findConversation(realm, uid, uri);
                if (conversation == null) {
                    return;
                }
                realm.c();
                try {
                    conversation.setUnreadCount(0);
                    conversation.setRead(true);
                    realm.d();
                } catch (Throwable e) {
                    if (realm.b()) {
                        realm.e();
                    }
                }
            }
        });
    }

    public static void updateConversation(w realm, CallLog callLog) {
        if (realm.b()) {
            applyCallLog(realm, callLog);
        } else {
            realm.c();
            try {
                applyCallLog(realm, callLog);
                realm.d();
            } catch (Throwable e) {
                Logger.errorWithException("ConversationManager", "update to conversation out of transaction fail", e);
            } finally {
                if (realm.b()) {
                    realm.e();
                }
            }
        }
    }

    public static void applyCallLog(w realm, CallLog callLog) {
        Conversation conversation = getOrCreateConversation(realm, callLog.getUid(), callLog.getUri());
        fillConversation(realm, conversation, callLog);
    }

    private static void fillConversation(w realm, Conversation conversation, CallLog callLog) {
        if (!TextUtils.isEmpty(callLog.getUid())) {
            conversation.setUid(callLog.getUid());
        }
        if (!TextUtils.isEmpty(callLog.getName())) {
            conversation.setName(callLog.getName());
        }
        if (callLog.getState() == 108 && !callLog.isRead()) {
            conversation.setUnreadCount(conversation.getUnreadCount() - 1);
        } else if (callLog.getState() != 108 && !callLog.isRead() && !callLog.isSilent()) {
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
        }
        conversation.setRead(callLog.isRead());
        ServerFriend f = conversation.getServerFriend();
        if (f == null || !TextUtils.equals(f.getUid(), conversation.getUid())) {
            ServerFriend bf = BuddyRelationSync.resolveRelation(realm, conversation.getUid(), conversation.getUri(), false,
                    callLog.getNickname(), conversation.getAvatar(), conversation.getRemark());
            conversation.setServerFriend(bf);
            if (bf != null) {
                conversation.setMute(bf.getMute());
                conversation.setSticky(bf.getSticky());
            }
        }
        ServerGroup sg = conversation.getServerGroup();
        if (sg == null || !TextUtils.equals(sg.getUid(), conversation.getUid())) {
            sg = ServerGroupHelpers.findGroup(realm, conversation.getUid());
            conversation.setServerGroup(sg);
            if (sg != null) {
                conversation.setMute(sg.getMute());
                conversation.setSticky(sg.getSticky());
            }
        }
        boolean applyLog = conversation.getTimestamp() <= callLog.getTimestamp();
        if (applyLog && (conversation.getType() != 25 || conversation.getServerFriend().isFriend())) {
            conversation.setLastLog(callLog);
        }
    }

    public static Conversation findConversation(w realm, String uid, String uri) {
        Conversation conversation = null;
        if (!TextUtils.isEmpty(uid)) {
            conversation = realm.b(Conversation.class).a("uid", uid).j();
        }
        if (conversation == null && !TextUtils.isEmpty(uri)) {
            conversation = realm.b(Conversation.class).a("uri", uri)
                    .c("uid").j();
        }
        return conversation;
    }

    public static void refreshLastLog(w realm, Conversation conversation) {
        Conversation c = findConversation(realm, conversation.getUid(), conversation.getUri());
        if (c != null) {
            CallLog log;
            if (TextUtils.isEmpty(c.getUid())) {
                log = realm.b(CallLog.class)
                        .a("uri", c.getUri())
                        .c("uid")
                        .a("timestamp", am.DESCENDING).j();
            } else {
                log = realm.b(CallLog.class)
                        .a("uid", c.getUid())
                        .a("timestamp", am.DESCENDING).j();
            }
            if (log == null) {
                c.setType(-1);
                c.setContent("");
            } else {
                c.setLastLog(log);
            }
        }
    }

    private static Conversation getOrCreateConversation(w realm, String uid, String uri) {
        Conversation conversation = findConversation(realm, uid, uri);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setUid(uid);
            conversation.setUri(uri);
            conversation = realm.a(conversation, new m[0]);
        }
        // 尚无关联的好友条目时为陌生联系人补建一条
        if (UserIdUtils.isUid(uid) && ((io.realm.u) conversation.getFriendEntries()).a((Object) null) == null &&
                ContactHelper.isStrangerContact(realm, uid, uri, null, null, null)) {
            realm.a(new FriendEntry()
                            .withUid(uid)
                            .withTimestamp(System.currentTimeMillis())
                            .withServerFriend(BuddyRelationSync.ensureRelation(realm, uid, uri, false))
                            .withConversation(conversation), new m[0]);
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
                realm.c();
                try {
                    conversation.setMute(mute);
                    realm.d();
                } catch (Throwable e) {
                    if (realm.b()) {
                        realm.e();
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
                realm.c();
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
                        realm.a(conversation, new m[0]);
                    } else {
                        conversation.setSticky(sticky);
                    }
                    realm.d();
                } catch (Throwable e) {
                    if (realm.b()) {
                        realm.e();
                    }
                }
            }
        });
    }
}
