/*
 * Keeps a local Realm store of ServerFriend relation records in step with a server-side relation
 * list, in both directions. Every lookup overload funnels into findOrCreateRelationFull, which
 * finds a record by uid or by a phone or ID uri, optionally creates it, and fills in missing
 * details. syncFromServer and the pushed broadcast both end in saveRelationList, which hands a
 * full list or a delta to RelationSync. After each fetched list is applied, pushLocalChanges
 * compares local fields with their server copies and sends the differences. The add-friend entries
 * all ask for a passcode first, then create or resolve the record, write a call log and send the
 * relation.
 */
package com.zenrimex.cyvabex.contact2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.AddFriendTracker;
import com.zenrimex.cyvabex.bean.BuddyRelationOkInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.CallConversationHelper;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.db.FriendEntry;
import com.zenrimex.cyvabex.db.FriendEntryHelper;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.FriendListUpdatedEvent;
import com.zenrimex.cyvabex.manager.FileStorage;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.BuddyTasks;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the single piece of shared state is the broadcast receiver field,
 * which keeps registration to one receiver per process.
 */
public class BuddyRelationSync {

    /**
     * Action of the local broadcast that registerBuddyChangedReceiver listens for; the sender must
     * put the relation JSON in the "info" string extra, which the receiver hands to
     * saveRelationList or uses to decide on a refetch.
     */
    public static final String BUDDY_CHANGED_NOTIFICATION = "MtcBuddyChangedNotification";

    // =========================================================================
    //  Local operations
    // =========================================================================

    public static void refresh() {
        // Returns at once; the fetch, save, push and event posting all happen asynchronously
        // inside syncFromServer.
        syncFromServer();
    }

    public static RealmResults<ServerFriend> queryRelations(Realm realm) {
        // Returns live results bound to the given realm, so they are only usable on that realm's
        // thread and while it stays open. Only relationType 13 is listed, so records of type 15 or
        // 16 never appear here, and the current user's own uid is filtered out even when stored
        // with that type. Records with equal sort keys come back in no defined order.
        return realm.where(ServerFriend.class)
                .equalTo("relationType", Integer.valueOf(13))
                .notEqualTo("uid", ProfileManager.getInstance().getUid())
                .sort("sortKey", Sort.ASCENDING)
                .findAll();
    }

    /**
     * Same query as queryRelations; nothing is widened despite the name.
     */
    public static RealmResults<ServerFriend> queryAllRelations(Realm realm) {
        return queryRelations(realm);
    }

    /**
     * Defaults queryRelation to true, so the caller gets null unless a matching record of
     * relationType 13 exists, even though a missing uid record is still created first.
     */
    public static ServerFriend findOrCreateRelation(Realm realm, String uid, String uri) {
        return findOrCreateRelationFlagged(realm, uid, uri, true);
    }

    /**
     * The boolean picks whether the result must be of relationType 13; nickname, contact id and
     * alias stay empty or null, so no stored field is filled in.
     */
    public static ServerFriend findOrCreateRelation(Realm realm, String uid, String uri,
                                                    boolean queryRelation) {
        return findOrCreateRelationFlagged(realm, uid, uri, queryRelation);
    }

    /**
     * The fourth argument here is a phone, not a nickname; Java picks this overload over the
     * boolean one purely by the argument's static type.
     */
    public static ServerFriend findOrCreateRelation(Realm realm, String uid, String uri,
                                                    String phone) {
        return findOrCreateRelationNamed(realm, uid, uri, phone);
    }

    public static ServerFriend findOrCreateRelation(Realm realm, String uid, String uri,
                                                    boolean queryRelation,
                                                    String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    /**
     * findOrCreateFriend, findFriend, lookupFriend and findRelation are the same lookup under the
     * names the callers use; the argument list picks the overload above and below.
     */
    public static ServerFriend findOrCreateFriend(Realm realm, String uid, String uri,
                                                  boolean queryRelation,
                                                  String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    /**
     * Passing syncToServer as false means an unknown uid is not created locally and no user
     * property query is sent; an existing record is still found and its empty fields filled.
     */
    public static ServerFriend findOrCreateFriend(Realm realm, String uid, String uri,
                                                  boolean queryRelation,
                                                  String nickname, String contactId, String alias,
                                                  boolean syncToServer) {
        return findOrCreateRelationWithContactSync(realm, uid, uri, queryRelation, nickname, contactId, alias,
                syncToServer);
    }

    public static ServerFriend findOrCreateFriend(Realm realm, String uid, String uri,
                                                  boolean queryRelation,
                                                  String nickname, String contactId, String alias,
                                                  String phone) {
        return findOrCreateRelationWithContactPhone(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone);
    }

    public static ServerFriend findFriend(Realm realm, String uid, String uri, boolean queryRelation,
                                          String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    public static ServerFriend findFriend(Realm realm, String uid, String uri, boolean queryRelation,
                                          String nickname, String contactId, String alias, String phone) {
        return findOrCreateRelationWithContactPhone(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone);
    }

    /**
     * One of the few entries that forwards a cyvabexId, which is the only argument that can
     * overwrite a non-empty stored value in findOrCreateRelationFull.
     */
    public static ServerFriend findFriend(Realm realm, String uid, String uri, boolean queryRelation,
                                          String nickname, String contactId, String alias, String phone,
                                          String cyvabexId, boolean syncToServer) {
        return findOrCreateRelationFull(realm, uid, uri, queryRelation, nickname, contactId, alias, phone,
                cyvabexId, syncToServer);
    }

    public static ServerFriend lookupFriend(Realm realm, String uid, String uri, boolean queryRelation,
                                            String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    public static ServerFriend findRelation(Realm realm, String uid, String uri, boolean queryRelation) {
        return findOrCreateRelationFlagged(realm, uid, uri, queryRelation);
    }

    public static ServerFriend findRelation(Realm realm, String uid, String uri, boolean queryRelation,
                                            String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    public static ServerFriend findRelation(Realm realm, String uid, String uri, boolean queryRelation,
                                            String nickname, String contactId, String alias,
                                            boolean syncToServer) {
        return findOrCreateRelationWithContactSync(realm, uid, uri, queryRelation, nickname, contactId, alias,
                syncToServer);
    }

    public static RealmResults<ServerFriend> queryFriends(Realm realm) {
        return queryRelations(realm);
    }

    public static RealmResults<ServerFriend> getFriends(Realm realm) {
        return queryRelations(realm);
    }

    /**
     * Creates a missing uid record like the other lookups; with queryRelation true a newly created
     * record only comes back if its stored type is 13.
     */
    public static ServerFriend ensureRelation(Realm realm, String uid, String uri, boolean queryRelation) {
        return findOrCreateRelationFlagged(realm, uid, uri, queryRelation);
    }

    public static ServerFriend updatePhoneBuddy(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone) {
        return findOrCreateRelationWithContactPhone(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone);
    }

    /**
     * Forwards with a null cyvabexId, so the stored cyvabexId is never changed through this entry.
     */
    public static ServerFriend findOrCreateFriendFull(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone, boolean syncToServer) {
        return findOrCreateRelationWithPhoneSync(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone, syncToServer);
    }

    public static ServerFriend findOrCreateRelationWithFlag(Realm realm, String uid, String uri,
            boolean queryRelation) {
        return findOrCreateRelationFlagged(realm, uid, uri, queryRelation);
    }

    public static ServerFriend findOrCreateFriendSimple(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    public static ServerFriend findOrCreateServerFriend(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    public static ServerFriend findServerFriend(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    public static ServerFriend getOrCreateBuddy(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    public static ServerFriend resolveRelation(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, nickname, contactId, alias);
    }

    public static ServerFriend findOrCreateFriendNamed(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone) {
        return findOrCreateRelationWithContactPhone(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone);
    }

    public static ServerFriend findOrCreateServerFriend(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone) {
        return findOrCreateRelationWithContactPhone(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone);
    }

    public static ServerFriend obtainServerFriend(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone, boolean syncToServer) {
        return findOrCreateRelationWithPhoneSync(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone, syncToServer);
    }

    public static ServerFriend queryRelation(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone, boolean syncToServer) {
        return findOrCreateRelationWithPhoneSync(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone, syncToServer);
    }

    public static ServerFriend queryPhoneBuddy(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone, boolean syncToServer) {
        return findOrCreateRelationWithPhoneSync(realm, uid, uri, queryRelation, nickname, contactId, alias,
                phone, syncToServer);
    }

    /**
     * Takes an extra cyvabexId argument compared with the other findOrCreateFriendFull, and it
     * reaches findOrCreateRelationFull unchanged.
     */
    public static ServerFriend findOrCreateFriendFull(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone, String cyvabexId,
            boolean syncToServer) {
        return findOrCreateRelationFull(realm, uid, uri, queryRelation, nickname, contactId, alias, phone,
                cyvabexId, syncToServer);
    }

    public static ServerFriend obtainServerFriend(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone, String cyvabexId,
            boolean syncToServer) {
        return findOrCreateRelationFull(realm, uid, uri, queryRelation, nickname, contactId, alias, phone,
                cyvabexId, syncToServer);
    }

    public static ServerFriend queryBuddy(Realm realm, String uid, String uri, boolean queryRelation,
            String nickname, String contactId, String alias, String phone, String cyvabexId,
            boolean syncToServer) {
        return findOrCreateRelationFull(realm, uid, uri, queryRelation, nickname, contactId, alias, phone,
                cyvabexId, syncToServer);
    }

    /**
     * Despite the name, the extra argument is a phone number; nickname is passed as an empty
     * string, so it never fills a stored name.
     */
    public static ServerFriend findOrCreateRelationNamed(Realm realm, String uid, String uri,
                                                          String phone) {
        return findOrCreateRelationFlaggedNamed(realm, uid, uri, true, phone);
    }

    /**
     * The empty nickname and null contact id and alias mean this path can only create or find a
     * record, never fill in its name or phone.
     */
    public static ServerFriend findOrCreateRelationFlagged(Realm realm, String uid, String uri,
                                                            boolean queryRelation) {
        return findOrCreateRelationWithContact(realm, uid, uri, queryRelation, "", null, null);
    }

    public static ServerFriend findOrCreateRelationFlaggedNamed(Realm realm, String uid, String uri,
                                                                 boolean queryRelation, String phone) {
        return findOrCreateRelationWithContactPhone(realm, uid, uri, queryRelation, "", null, null, phone);
    }

    /**
     * Fixes syncToServer to true, so a uid that is not stored yet is created and queried on the
     * server.
     */
    public static ServerFriend findOrCreateRelationWithContact(Realm realm, String uid, String uri,
                                                                boolean queryRelation,
                                                                String nickname, String contactId, String alias) {
        return findOrCreateRelationWithContactSync(realm, uid, uri, queryRelation,
                nickname, contactId, alias, true);
    }

    public static ServerFriend findOrCreateRelationWithContactPhone(Realm realm, String uid, String uri,
                                                                     boolean queryRelation,
                                                                     String nickname, String contactId, String alias,
                                                                     String phone) {
        return findOrCreateRelationWithPhoneSync(realm, uid, uri, queryRelation,
                nickname, contactId, alias, phone, true);
    }

    /**
     * Supplies a null phone, so the phone fill-in in findOrCreateRelationFull is skipped.
     */
    public static ServerFriend findOrCreateRelationWithContactSync(Realm realm, String uid, String uri,
                                                                    boolean queryRelation,
                                                                    String nickname, String contactId, String alias,
                                                                    boolean syncToServer) {
        return findOrCreateRelationWithPhoneSync(realm, uid, uri, queryRelation,
                nickname, contactId, alias, null, syncToServer);
    }

    /**
     * Supplies a null cyvabexId, which the cyvabexId check treats as empty and so leaves the
     * stored value alone.
     */
    public static ServerFriend findOrCreateRelationWithPhoneSync(Realm realm, String uid, String uri,
                                                                  boolean queryRelation,
                                                                  String nickname, String contactId, String alias,
                                                                  String phone, boolean syncToServer) {
        return findOrCreateRelationFull(realm, uid, uri, queryRelation, nickname, contactId, alias, phone, null, syncToServer);
    }

    /**
     * Looks up by uid when the uid is a plain user id, otherwise falls back to the uri. On the uid
     * path a missing record may be created first; on the uri path nothing is ever created.
     * Whatever is found has its empty nickname and phone filled and its cyvabexId replaced, in the
     * caller's open transaction or in one of its own. Returns null when the uri is unusable, no
     * record matches, or queryRelation is set and no match has relationType 13.
     */
    public static ServerFriend findOrCreateRelationFull(Realm realm, String uid, String uri,
                                                        boolean queryRelation,
                                                        String nickname, String contactId, String alias,
                                                        String phone, String cyvabexId, boolean syncToServer) {
        // Stays null when the uri's id type is neither 1 nor 3, which makes the method return null
        // at the end.
        RealmResults<ServerFriend> query = null;
        if (TextUtils.isEmpty(uid) || UserIdUtils.isGroupId(uid) || UserIdUtils.isSystemUid(uid)) {
            // An empty or invalid uri returns before any query runs, so a group or system uid
            // without a usable uri never touches the realm.
            if (TextUtils.isEmpty(uri) || !UserIdUtils.isValidUri(uri)) {
                return null;
            }
            int idType = UserIdUtils.getIdType(uri);
            String id = UserIdUtils.getUserId(uri);
            // 1: phone number, 3: CyvaBex ID
            if (idType == 1) {
                // A phone id matches either the record's own phone field or any value under its
                // contacts list; results are unsorted, so with several matches the first one Realm
                // returns is the one that gets updated.
                query = realm.where(ServerFriend.class)
                        .equalTo("phone", id)
                        .or()
                        .equalTo("contacts.value", id)
                        .findAll();
            } else if (idType == 3) {
                query = realm.where(ServerFriend.class)
                        .equalTo("cyvabexId", id)
                        .findAll();
            }
        } else {
            // Creation happens only when syncToServer is set and no record with this uid exists,
            // so repeated calls create at most one record per uid.
            if (syncToServer && realm.where(ServerFriend.class).equalTo("uid", uid).findFirst() == null) {
                // Write inside the caller's transaction if one is already open
                if (realm.isInTransaction()) {
                    try {
                        ServerFriend.saveFriend(realm,
                                ServerFriend.createFriend(uid, nickname, contactId, alias, phone, cyvabexId));
                    } catch (Throwable e) {
                        // A failed write is only printed; the caller's transaction stays open, and
                        // the uid query below then finds nothing and the method returns null.
                        e.printStackTrace();
                    }
                } else {
                    // Outside a transaction the write gets its own short transaction; a failure is
                    // cancelled so the realm is not left mid-transaction, and the error is
                    // dropped.
                    try {
                        realm.beginTransaction();
                        ServerFriend.saveFriend(realm,
                                ServerFriend.createFriend(uid, nickname, contactId, alias, phone, cyvabexId));
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
                // Fire-and-forget server query for the new uid's properties; errors become an
                // empty stream and the result is not used here. It runs even when the local write
                // above failed.
                MtcUserManager.queryUserProp(uid).onErrorResumeNext(Observable.empty()).subscribe();
            }
            query = realm.where(ServerFriend.class)
                    .equalTo("uid", uid)
                    .findAll();
        }
        if (query != null) {
            // Passing a null default makes first() return null on empty results instead of
            // throwing.
            ServerFriend result = query.first((ServerFriend) null);
            if (result != null) {
                boolean changed = false;
                boolean nameChanged = false;
                boolean phoneChanged = false;
                boolean cyvabexIdChanged = false;
                // Nickname and phone are only filled in when the stored value is empty and are
                // never overwritten. A non-empty cyvabexId replaces a different stored one.
                if (TextUtils.isEmpty(result.getNickName()) && !TextUtils.isEmpty(nickname)) {
                    changed = true;
                    nameChanged = true;
                }
                if (TextUtils.isEmpty(result.getPhone()) && !TextUtils.isEmpty(phone)) {
                    changed = true;
                    phoneChanged = true;
                }
                // Example: stored "a1" with argument "b2" becomes "b2"; an argument of "" or null
                // keeps "a1"; an equal argument changes nothing and opens no transaction.
                if (!TextUtils.isEmpty(cyvabexId) && !cyvabexId.equals(result.getCyvabexId())) {
                    changed = true;
                    cyvabexIdChanged = true;
                }
                if (changed) {
                    // The same transaction split as the create step: write directly inside an open
                    // transaction, otherwise begin, commit and cancel on failure, so the update
                    // either lands fully or not at all.
                    if (realm.isInTransaction()) {
                        try {
                            if (nameChanged) {
                                result.setNickName(nickname);
                            }
                            if (phoneChanged) {
                                result.setPhone(phone);
                            }
                            if (cyvabexIdChanged) {
                                result.setCyvabexId(cyvabexId);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            realm.beginTransaction();
                            if (nameChanged) {
                                result.setNickName(nickname);
                            }
                            if (phoneChanged) {
                                result.setPhone(phone);
                            }
                            if (cyvabexIdChanged) {
                                result.setCyvabexId(cyvabexId);
                            }
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                }
            }
            // With queryRelation set, the same results are narrowed to relationType 13, so the
            // returned record can differ from the one just updated, or be null even though an
            // update happened. Without it, the first match is returned whatever its type.
            return queryRelation ? query.where().equalTo("relationType", Integer.valueOf(13)).findFirst() : result;
        }
        return null;
    }

    // =========================================================================
    //  Sync to client
    // =========================================================================

    public static void syncFromServer() {
        // Reads the stored version on a short-lived realm and passes it as the updateTime of an
        // incremental fetch. A 2003 reason code in the error triggers one full refetch; every
        // other error, including one from that refetch, ends in the final empty fallback, so
        // nothing reaches the caller and the subscription is not kept.
        Observable.just(true)
                .map(ignored -> {
                    Realm realm = RealmHelper.getRealm();
                    try {
                        return RelationSync.loadVersion(realm);
                    } finally {
                        // The realm closes before the value crosses the scheduler switch, so no
                        // realm instance is used off the thread that opened it.
                        if (realm != null) realm.close();
                    }
                })
                .compose(RxDisposables.defaultSchedulerToMain())
                .flatMap(BuddyRelationSync::fetchRelationList)
                .onErrorResumeNext(BuddyRelationSync::onSyncError)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * Reads the reason code from the JSON message of a CodedException. A message that is not JSON
     * leaves the code at -1, and a missing key gives 0, so both pass the error on unchanged.
     */
    private static Observable<String> onSyncError(Throwable throwable) {
        int errorCode = -1;
        if (throwable instanceof CodedException) {
            try {
                String errorJson = throwable.getMessage();
                JSONObject errorJsonJson = new JSONObject(errorJson);
                errorCode = errorJsonJson.optInt("MtcBuddyReasonKey");
            } catch (Exception ignored) {
            }
        }
        // Example: a message of {"MtcBuddyReasonKey":2003} restarts the fetch with updateTime 0;
        // any other value re-emits the same error.
        return errorCode == 2003 ? fetchRelationList(0L) : Observable.error(throwable);
    }

    /**
     * Each emitted list is saved before it reaches subscribers, and the not-logged-in check only
     * observes errors, so callers still receive them and must add their own fallback, as
     * syncFromServer and the receiver do.
     */
    public static Observable<String> fetchRelationList(long updateTime) {
        return Observable.just(updateTime)
                .compose(RxDisposables.connectedToMain())
                .flatMap(BuddyTasks::refreshBuddy)
                .doOnNext(BuddyRelationSync::applyRelationList)
                .doOnError(BuddyRelationSync::handleNotLoggedIn);
    }

    /**
     * Runs inside a RealmTask, which supplies the realm used by saveRelationList. The order is
     * fixed: the received list is written first, then pending local changes are pushed, then the
     * event is posted, so listeners hear about the list only after it is stored.
     */
    private static void applyRelationList(String json) throws Exception {
        TaskRunner.run(new RealmTask<String>("ServerFriendManager.getRefreshObservable", json) {
            @Override
            protected void execute(String json) {
                saveRelationList(realm, json);
                // Starts its own asynchronous chain with its own realm and does not wait here; the
                // event below is posted before any push request finishes.
                pushLocalChanges();

                // Posted as sticky, so a subscriber that registers later still receives the most
                // recent FriendListUpdatedEvent.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FriendListUpdatedEvent());
            }
        });
    }

    /**
     * Acts only on a CodedException with code -103 whose JSON ReasonDetail matches the not-logined
     * string, and only while the client still reports itself as logged in; other errors pass
     * through untouched.
     */
    private static void handleNotLoggedIn(Throwable throwable) {
        if (throwable instanceof CodedException) {
            CodedException exception = (CodedException) throwable;
            int code = exception.getCode();
            if (code == -103) {
                String errorJson = throwable.getMessage();
                JSONObject json;
                try {
                    json = new JSONObject(errorJson);
                    if (MtcDelegate.isLoggedIn() && "terminated-error:not-logined".equals(json.optString("ReasonDetail"))) {
                        MtcDiagnostics.sendFeedback(0, false, "terminated-error:not-logined", "not-logined");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // =========================================================================
    //  Broadcast receiver (server push)
    // =========================================================================

    private static BroadcastReceiver receiver;

    public static void registerBuddyChangedReceiver(Context context) {
        // Uses the application context so the registration does not depend on the lifetime of the
        // passed activity or service.
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext());
        // The null check turns later calls into no-ops, so at most one receiver is ever registered
        // however often this is called.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String infoJson = intent.getStringExtra("info");
                    TaskRunner.run(new RealmTask<String>("registerBuddyChangedNotification", infoJson) {
                        @SuppressLint("CheckResult")
                        @Override
                        protected void execute(String json) {
                            // Compares the pushed base time with the stored version. Example:
                            // stored 100 and base 100 applies the pushed delta; stored 100 and
                            // base 90 refetches from 100; a stored version of 0 always applies the
                            // payload directly.
                            long localVersion = RelationSync.loadVersion(realm);
                            BuddyRelationOkInfo info = GsonUtils.fromJson(json, BuddyRelationOkInfo.class);
                            boolean needRefresh = localVersion > 0L && info.getBaseTime() != localVersion;
                            if (needRefresh) {
                                // The refetch goes through fetchRelationList, so it also pushes
                                // local changes and posts the sticky event; its errors are
                                // swallowed. The direct save in the other branch does neither.
                                fetchRelationList(localVersion).onErrorResumeNext(Observable.empty()).subscribe();
                            } else {
                                saveRelationList(realm, json);
                            }
                        }
                    });
                }
            };
            broadcastManager.registerReceiver(receiver, new IntentFilter(BUDDY_CHANGED_NOTIFICATION));
        }
    }

    /**
     * Accepts two payload shapes: a full "RelationList", or a delta of added, updated and removed
     * lists. Any exception, including one thrown by RelationSync, discards the whole payload
     * silently. A missing UpdateTime is read as 0.
     */
    private static void saveRelationList(Realm realm, String json) {
        try {
            JSONObject object = new JSONObject(json);
            long baseTime = object.optLong("UpdateTime");

            // This list is shared by both shapes; the full-list branch returns before the added
            // entries would be appended to it.
            List<ServerFriend> addRelationList = com.google.common.collect.Lists.newArrayList();
            JSONArray addJsonArray = object.optJSONArray("RelationList");
            if (addJsonArray != null && addJsonArray.length() > 0) {
                for (int i = 0; i < addJsonArray.length(); ++i) {
                    ServerFriend friend = parseRelation(addJsonArray.getJSONObject(i));
                    if (friend != null) {
                        addRelationList.add(friend);
                    }
                }
            }

            // The presence of the key, even with an empty array, selects the full path. Example:
            // {"UpdateTime":5,"RelationList":[]} hands an empty list with base time 5 to
            // syncRelationsFromServer.
            if (addJsonArray != null) {
                RelationSync.syncRelationsFromServer(realm, baseTime, addRelationList);
                return;
            }

            // Reached only when RelationList is absent; added entries are parsed exactly like
            // full-list entries.
            addJsonArray = object.optJSONArray("AddedRelationList");
            if (addJsonArray != null && addJsonArray.length() > 0) {
                for (int i = 0; i < addJsonArray.length(); ++i) {
                    ServerFriend friend = parseRelation(addJsonArray.getJSONObject(i));
                    if (friend != null) {
                        addRelationList.add(friend);
                    }
                }
            }

            List<ServerFriend> modifiedRelationsList = com.google.common.collect.Lists.newArrayList();
            // Updated entries come through parseRelation too, so their local and server fields
            // start equal.
            JSONArray modifiedJsonArray = object.optJSONArray("UpdatedRelationList");
            if (modifiedJsonArray != null && modifiedJsonArray.length() > 0) {
                for (int i = 0; i < modifiedJsonArray.length(); ++i) {
                    ServerFriend friend = parseRelation(modifiedJsonArray.getJSONObject(i));
                    if (friend != null) {
                        modifiedRelationsList.add(friend);
                    }
                }
            }

            List<String> removedRelationList = com.google.common.collect.Lists.newArrayList();
            JSONArray removedJsonArray = object.optJSONArray("RemovedRelationList");
            if (removedJsonArray != null && removedJsonArray.length() > 0) {
                for (int i = 0; i < removedJsonArray.length(); ++i) {
                    // Removed entries are bare id strings; stripping the phone prefix keeps them
                    // in the same form parseRelation gives each Rid, so they match stored uids.
                    String uid = UserIdUtils.stripPhonePrefix(removedJsonArray.getString(i));
                    removedRelationList.add(uid);
                }
            }

            RelationSync.syncRelations(realm, baseTime, addRelationList, modifiedRelationsList, removedRelationList);
        } catch (Exception ignored) {
        }
    }

    // =========================================================================
    //  Sync to server
    // =========================================================================

    /**
     * Push locally changed relations to the server.
     *
     * A single change goes through the friend add / update calls; several
     * changes are sent together as one setRelations request
     * (ListToAdd + ListToUpdate).
     */
    public static void pushLocalChanges() {
        // The list building runs on a fresh realm inside map and returns a string. An empty string
        // means either nothing to send or a single change already sent directly, and the filter
        // drops it, so setBuddyRelations is only called for two or more changes. All errors end in
        // an empty stream.
        Observable.just(false)
                .map(ignore -> {
                    Realm realm = RealmHelper.getRealm();
                    try {
                        List<ServerFriend> toAdd = com.google.common.collect.Lists.newArrayList();
                        List<ServerFriend> toUpdate = com.google.common.collect.Lists.newArrayList();
                        List<ServerFriend> toRemove = com.google.common.collect.Lists.newArrayList();

                        // --- Classify pending items ---
                        for (ServerFriend r : RelationSync.loadPendingItems(realm)) {
                            if (r.getServerRelationType() == 15
                                    && (r.getRelationType() == 13 || r.getRelationType() == 16)) {
                                toAdd.add(r);
                            } else if (r.getRelationType() == 15
                                    && (r.getServerRelationType() == 13 || r.getServerRelationType() == 16)) {
                                toRemove.add(r);
                            } else if (r.getRelationType() == 13
                                    || r.getRelationType() == 16) {
                                // An empty local name never counts as a change, so local ""
                                // against server "Ann" does not send an update; local "Bob"
                                // against "Ann" does.
                                if (r.getRelationType() != r.getServerRelationType()
                                        || (!TextUtils.isEmpty(r.getName())
                                        && !r.getName().equals(r.getServerName()))
                                        || r.getMute() != r.getServerMute()
                                        || r.getSticky() != r.getServerSticky()) {
                                    toUpdate.add(r);
                                }
                            }
                        }

                        // Example: one add, one update and one removal make a total of 3, so the
                        // batch path below is taken.
                        int total = toAdd.size() + toUpdate.size() + toRemove.size();
                        if (total == 0) {
                            // The empty string is the signal for the filter downstream to stop the
                            // chain without a request.
                            return "";
                        }

                        // A single change uses the friend add / update calls directly
                        if (total == 1) {
                            // The realm closes in the finally block when map returns, while these
                            // requests run later, so the calls get copy() results rather than the
                            // stored records; their subscriptions are not kept.
                            if (toAdd.size() == 1) {
                                MtcUserManager.addServerFriend(toAdd.get(0).copy()).subscribe();
                            } else if (toUpdate.size() == 1) {
                                MtcUserManager.updateServerFriend(toUpdate.get(0).copy()).subscribe();
                            } else {
                                // A single removal goes out as an update whose relation type is
                                // set to 15.
                                MtcUserManager.updateServerFriend(toRemove.get(0).copy()
                                        .withRelationType(15)).subscribe();
                            }
                            return "";
                        }

                        // toJsonArray returns null for an empty list, so its key is left out of
                        // the body. Removals join ListToUpdate with their local relation type; in
                        // the example above ListToAdd holds one entry and ListToUpdate two.
                        JSONArray listToAdd = toJsonArray(toAdd);
                        JSONArray listToUpdate = appendToJsonArray(toJsonArray(toUpdate), toRemove);
                        JSONObject requestBody = new JSONObject();
                        if (listToAdd != null) {
                            requestBody.put("ListToAdd", listToAdd);
                        }
                        if (listToUpdate != null) {
                            requestBody.put("ListToUpdate", listToUpdate);
                        }
                        // The finally block still runs after this return, so the realm is closed
                        // before the string travels downstream.
                        String result = requestBody.toString();
                        Logger.info("DebugRelationType", "setRelations:" + result);
                        return result;
                    } finally {
                        if (realm != null) realm.close();
                    }
                })
                .compose(RxDisposables.customSchedulerToMain())
                .filter(BuddyRelationSync::hasText)
                .compose(RxDisposables.connectedToMain())
                .flatMap(BuddyTasks::setBuddyRelations)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * Declared with throws Exception so the method reference fits RxJava's Predicate used by
     * filter.
     */
    private static boolean hasText(String s) throws Exception {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Starts from the stored tag JSON so keys this code does not know survive; a null or invalid
     * tag starts from an empty object. Phone, cyvabexId and both avatar urls are written only when
     * non-empty, so an empty local value keeps whatever the tag already held. SortKey falls back
     * to the pinyin of the name. Mute, sticky and the three due dates are always written.
     */
    public static String relationToJson(ServerFriend friend) {
        JSONObject object;
        try {
            object = new JSONObject(friend.getTag());
        } catch (Exception e) {
            object = new JSONObject();
        }
        try {
            if (!TextUtils.isEmpty(friend.getPhone())) {
                object.put("Phone", friend.getPhone());
            }
            if (!TextUtils.isEmpty(friend.getCyvabexId())) {
                object.put("cyvabexId", friend.getCyvabexId());
            }
            if (!TextUtils.isEmpty(friend.getThumbnailUrl())) {
                object.put("thumbnailUrl", friend.getThumbnailUrl());
            }
            if (!TextUtils.isEmpty(friend.getAvatarUrl())) {
                object.put("hdAvatarUrl", friend.getAvatarUrl());
            }
            if (TextUtils.isEmpty(friend.getSortKey())) {
                object.put("SortKey", StringUtils.toPinyin(friend.getName()));
            } else {
                object.put("SortKey", friend.getSortKey());
            }
            object.put("mute", friend.getMute());
            object.put("sticky", friend.getSticky());
            object.put("familyDue", friend.getFamilyDate());
            object.put("premiumDue", friend.getPremiumDate());
            object.put("plusDue", friend.getPlusDate());
        } catch (JSONException e) {
        }

        // Accounts is stored as a JSON string nested inside the tag, which is why it is parsed
        // from optString here and put back as a string below; parseRelation reads it the same way.
        JSONObject accountsObject;
        try {
            accountsObject = new JSONObject(object.optString("Accounts"));
        } catch (Exception e) {
            accountsObject = new JSONObject();
        }
        try {
            if (!TextUtils.isEmpty(friend.getPhone())) {
                accountsObject.put("phone", friend.getPhone());
            }
            if (!TextUtils.isEmpty(friend.getCyvabexId())) {
                accountsObject.put("username", friend.getCyvabexId());
            }
            // JSONObject.toString() yields at least "{}", so Accounts is written on every call.
            // Example: phone "123" and no cyvabexId give Accounts "{\"phone\":\"123\"}".
            if (!TextUtils.isEmpty(accountsObject.toString())) {
                object.put("Accounts", accountsObject.toString());
            }
        } catch (JSONException e) {
        }
        return object.toString();
    }

    /**
     * Builds an unmanaged record from one server entry. Name, relation type, mute and sticky are
     * set in both their local and server fields, so a freshly parsed record shows no pending
     * difference to pushLocalChanges. Tag details are read in a loop that can make a second
     * attempt after repairing an unescaped Accounts value. Never returns null.
     */
    private static ServerFriend parseRelation(JSONObject relationHashInfoObject) {
        int relationType = relationHashInfoObject.optInt("RelationType");
        ServerFriend friend = new ServerFriend();
        String rid = UserIdUtils.stripPhonePrefix(relationHashInfoObject.optString("Rid"));
        String displayName = relationHashInfoObject.optString("DisplayName");
        String tag = relationHashInfoObject.optString("Tag");
        friend.setUid(rid);
        friend.setName(displayName);
        friend.setServerName(displayName);
        friend.setRelationType(relationType);
        friend.setServerRelationType(relationType);
        friend.setTag(tag);
        if (!TextUtils.isEmpty(tag)) {
            boolean fail = false;
            int retryCount = 0;
            // Parse once more if the "Accounts" value had to be escaped
            while (retryCount < 1 || (retryCount == 1 && fail)) {
                try {
                    JSONObject tagJson = new JSONObject(tag);
                    String phone = tagJson.optString("Phone");
                    // Ignore invalid phone number values
                    if (!TextUtils.isEmpty(phone) && !Patterns.PHONE.matcher(phone).find()) {
                        phone = "";
                    }
                    String cyvabexId = tagJson.optString("cyvabexId");
                    // Both avatar urls pass through FileStorage.rewriteHost before they are
                    // stored.
                    String thumbnailUrl = FileStorage.rewriteHost(tagJson.optString("thumbnailUrl"));
                    String hdAvatarUrl = FileStorage.rewriteHost(tagJson.optString("hdAvatarUrl"));
                    int mute = tagJson.optInt("mute");
                    int sticky = tagJson.optInt("sticky");
                    long familyDue = tagJson.optLong("familyDue");
                    long premiumDue = tagJson.optLong("premiumDue");
                    long plusDue = tagJson.optLong("plusDue");
                    friend.setPhone(phone);
                    friend.setCyvabexId(cyvabexId);
                    // Each url falls back to the other. Example: thumbnail "" and hd "h" store "h"
                    // for both; both empty stores empty values.
                    friend.setThumbnailUrl(TextUtils.isEmpty(thumbnailUrl) ? hdAvatarUrl : thumbnailUrl);
                    friend.setAvatarUrl(TextUtils.isEmpty(hdAvatarUrl) ? thumbnailUrl : hdAvatarUrl);
                    friend.setMute(mute);
                    friend.setServerMute(mute);
                    friend.setSticky(sticky);
                    friend.setServerSticky(sticky);
                    friend.setFamilyDate(familyDue);
                    friend.setPremiumDate(premiumDue);
                    friend.setPlusDate(plusDue);
                    // The sort key is taken from the outer relation entry, not the tag, and only
                    // when a display name exists; otherwise the pinyin fallback at the end fills
                    // it.
                    if (!TextUtils.isEmpty(friend.getName())) {
                        String sortKey = relationHashInfoObject.optString("SortKey");
                        if (!TextUtils.isEmpty(sortKey)) {
                            friend.setSortKey(sortKey);
                        }
                    }
                    String accounts = tagJson.optString("Accounts");
                    // Accounts supplies a phone only when the tag's Phone was missing or rejected
                    // above; only the "phone" key is used, and it must pass the same phone
                    // pattern.
                    if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(accounts)) {
                        try {
                            JSONObject accountsJson = new JSONObject(accounts);
                            for (Iterator<String> iterator = accountsJson.keys(); iterator.hasNext(); ) {
                                String key = iterator.next();
                                String value = accountsJson.optString(key);
                                if (!TextUtils.isEmpty(value)) {
                                    if ("phone".equals(key) && Patterns.PHONE.matcher(value).find()) {
                                        friend.setPhone(value);
                                    }
                                }
                            }
                        } catch (Exception ignore) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Repairs a tag whose Accounts object was embedded with unescaped quotes.
                        // The slice runs from "\"Accounts" through the first closing brace
                        // followed by a quote, and quotes inside the braces are escaped. Example:
                        // "Accounts":"{"phone":"1"}" becomes "Accounts":"{\"phone\":\"1\"}". Only
                        // a flat object without nested braces is repaired this way.
                        int accountStartIndex = tag.indexOf("\"Accounts");
                        if (accountStartIndex != -1) {
                            String accountSubstring = tag.substring(accountStartIndex);
                            // When no closing brace and quote pair exists, indexOf gives -1, so
                            // the end becomes 1; the braces are then not found and substring
                            // throws, leaving fail false so no second pass runs.
                            int accountEndIndex = accountSubstring.indexOf("}\"") + 2;
                            accountSubstring = accountSubstring.substring(0, accountEndIndex);
                            int openIndex = accountSubstring.indexOf("{");
                            int closeIndex = accountSubstring.indexOf("}") + 1;
                            String accountValue = accountSubstring.substring(openIndex, closeIndex);
                            String accountValueReplace = accountValue.replace("\"", "\\\"");
                            tag = tag.replace(accountSubstring, accountSubstring.replace(accountValue, accountValueReplace));
                            // fail is set only after the tag has been rewritten, so the retry
                            // always parses the repaired text.
                            fail = true;
                        }
                    } catch (Exception ignore) {}
                }
                retryCount++;
            }
        }
        // Applied whether or not the tag parsed, so any named record ends with a sort key.
        if (TextUtils.isEmpty(friend.getSortKey()) && !TextUtils.isEmpty(friend.getName())) {
            friend.setSortKey(StringUtils.toPinyin(friend.getName()));
        }
        return friend;
    }

    /**
     * Build a JSON array from a list of relations for batch API calls.
     */
    private static JSONArray toJsonArray(List<ServerFriend> relations) {
        // Returning null instead of an empty array lets pushLocalChanges leave the ListToAdd key
        // out entirely.
        if (relations.isEmpty()) return null;
        JSONArray array = new JSONArray();
        try {
            for (ServerFriend r : relations) {
                JSONObject obj = new JSONObject();
                obj.put("UserUri", UserIdUtils.toUserUri(r.getUid()));
                obj.put("RelationType", r.getRelationType());
                // Sends DisplayName and a Tag built by relationToJson, so the tag travels as a
                // JSON string inside each entry; an exception partway through returns the entries
                // added so far.
                obj.put("DisplayName", r.getDisplayName());
                obj.put("Tag", relationToJson(r));
                array.put(obj);
            }
        } catch (Exception ignored) {
        }
        return array;
    }

    /**
     * Append items to an existing JSONArray (creating one if null).
     * Used to merge removals into ListToUpdate.
     */
    private static JSONArray appendToJsonArray(JSONArray existing, List<ServerFriend> extras) {
        // Returns the given array, possibly null, untouched when there is nothing to add; entries
        // have the same shape as those from toJsonArray.
        if (extras.isEmpty()) return existing;
        if (existing == null) existing = new JSONArray();
        try {
            for (ServerFriend r : extras) {
                JSONObject obj = new JSONObject();
                obj.put("UserUri", UserIdUtils.toUserUri(r.getUid()));
                obj.put("RelationType", r.getRelationType());
                obj.put("DisplayName", r.getDisplayName());
                obj.put("Tag", relationToJson(r));
                existing.put(obj);
            }
        } catch (Exception ignored) {
        }
        return existing;
    }

    // =========================================================================
    //  Send relations — single-item API calls
    // =========================================================================

    public static Observable<Boolean> sendRelation(ServerFriend serverFriend) {
        // Emits whatever the chosen add or update call emits; nothing is saved locally on this
        // path.
        return Observable.just(serverFriend).flatMap(BuddyRelationSync::routeRelationRequest);
    }

    private static ObservableSource routeRelationRequest(ServerFriend serverFriend) throws Exception {
        // A serverRelationType of 0 selects the add call; any other value, including 15, selects
        // the update call.
        if (serverFriend.getServerRelationType() == 0) {
            return MtcUserManager.addServerFriend(serverFriend);
        } else {
            return MtcUserManager.updateServerFriend(serverFriend);
        }
    }

    /**
     * Asks for the passcode, then adds the friend and sends the relation to the server.
     */
    public static void addFriendWithPasscode(FragmentActivity activity, Realm realm, View view,
                                              ServerFriend serverFriend,
                                              String userInputID,
                                              String userUri,
                                              String nickname,
                                              String contactId, String alias, String phone, String cyvabexId,
                                              String reportSource,
                                              RelationCallback callback){
        // The disposable is tied to the activity through RxDisposables. When the passcode check
        // emits false the flow stops silently and the callback is never called.
        RxDisposables.addDisposable(activity,
                PasscodeManager.requirePasscode(activity)
                        .filter(passed -> passed)
                        .doOnNext(passed -> addFriendFlow(activity, realm, view, serverFriend, userInputID, userUri,
                                nickname, contactId, alias, phone, cyvabexId, reportSource, callback))
                        .subscribe());
    }

    /**
     * Asks for the passcode, then adds the friend and sends the relation to the server.
     */
    public static void addFriendWithPasscode(Fragment fragment , Realm realm, View view,
                                              ServerFriend serverFriend,
                                              String userInputID,
                                              String userUri,
                                              String nickname,
                                              String contactId, String alias, String phone, String cyvabexId,
                                              String reportSource,
                                              RelationCallback callback){
        // requireContext() is read only when the passcode passes, and throws IllegalStateException
        // if the fragment is no longer attached by then.
        RxDisposables.addDisposable(fragment,
                PasscodeManager.requirePasscode(fragment)
                        .filter(passed -> passed)
                        .doOnNext(passed -> addFriendFlow(fragment.requireContext(), realm, view, serverFriend, userInputID, userUri,
                                nickname, contactId, alias, phone, cyvabexId, reportSource, callback))
                        .subscribe());
    }

    /**
     * The add-friend entries of the screens; each asks for the passcode like addFriendWithPasscode.
     */
    public static void addFriend(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        // Passes every argument through unchanged; reportSource ends up only in the analytics
        // report made by addFriendFlow.
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addFriend(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addFriendFromContact(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        // Same passcode-gated flow; a contact id given here only reaches a newly created record,
        // since existing records are looked up, not rewritten, for it.
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addFriendFromContact(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addFriendWithDetails(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addFriendWithDetails(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addRelationFromSearch(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        // Same passcode-gated flow as addFriend; nothing here differs for search results.
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addRelationFromSearch(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addSearchRelation(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addSearchRelation(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addSuggestedFriend(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        // Same passcode-gated flow; the callback receives the record only once the server send
        // starts.
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void addSuggestedFriend(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void requestAddFriend(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void requestAddFriend(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void sendFriendInvite(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void sendFriendInvite(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void startSync(FragmentActivity owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        // Despite the name, this runs the passcode-gated add-friend flow, not a relation sync.
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    public static void startSync(Fragment owner, Realm realm, View view, ServerFriend serverFriend,
            String userInputID, String userUri, String nickname, String contactId, String alias, String phone,
            String cyvabexId, String reportSource, RelationCallback callback) {
        addFriendWithPasscode(owner, realm, view, serverFriend, userInputID, userUri, nickname, contactId, alias,
                phone, cyvabexId, reportSource, callback);
    }

    /**
     * Stores the relation and sends it to the server; emits what the server call emits.
     */
    public static Observable<Boolean> saveRelation(ServerFriend serverFriend) {
        // The record emitted by saveAsync is what gets sent, so the add or update choice follows
        // its serverRelationType.
        return ServerFriend.saveAsync(serverFriend).flatMap(BuddyRelationSync::sendRelation);
    }

    public static String buildRelationInfo(ServerFriend friend) {
        return relationToJson(friend);
    }

    public static Observable<String> refreshFriends(long updateTime) {
        // Errors are passed on to the subscriber, so callers must handle them.
        return fetchRelationList(updateTime);
    }

    /**
     * A removed friend's entry, conversations and call logs go, as deleteRelation does.
     */
    public static void notifyFriendRemoved(Context context, ServerFriend friend) {
        // Only local data is removed; no relation change is sent to the server.
        deleteRelation(context, friend);
    }

    /**
     * Resolves a record, forces its name, sort key and relation type, then logs, notifies and
     * sends it. Only a plain user uid gets the system notice and the on-screen confirmation.
     */
    private static void addFriendFlow(Context context, Realm realm, View view,
                                       ServerFriend serverFriend,
                                       String userInputID,
                                       String userUri,
                                       String nickname,
                                       String contactId, String alias, String phone, String cyvabexId,
                                       String reportSource,
                                       RelationCallback callback){
        if (serverFriend == null) {
            // queryRelation is false so a stored record is used whatever its type, and
            // syncToServer true creates one for an unknown plain uid; the result can still be null
            // when the uri path finds no match.
            serverFriend = BuddyRelationSync.findOrCreateRelationFull(
                    realm, userInputID, userUri, false, nickname, contactId, alias, phone, cyvabexId, true);
        }
        // resolveFriend receives a copy, or null when nothing was found, so later changes are made
        // on that copy and not on the stored record.
        ServerFriend.resolveFriend(
                serverFriend != null ? serverFriend.copy() : serverFriend,
                userInputID, userUri, nickname, contactId, alias, phone, cyvabexId,
                new ServerFriend.ResultCallback() {
                    @Override
                    public void onSuccess(ServerFriend saved, boolean hasData) {
                        // Unlike findOrCreateRelationFull, which fills only an empty name, this
                        // overwrites the name with the given nickname unconditionally.
                        saved.setName(nickname);
                        saved.setSortKey(StringUtils.toPinyin(nickname));
                        saved.setRelationType(13);
                        if (UserIdUtils.isUid(saved.getUid())) {
                            // The call-log type is 7 for a plain user uid and 10 for anything
                            // else.
                            MtcUserManager.saveTypedCallLog(App.getInstanceFrom(context),
                                    Person.fromServerFriend(saved), 7);
                        } else {
                            MtcUserManager.saveTypedCallLog(App.getInstanceFrom(context),
                                    Person.fromServerFriend(saved), 10);
                        }
                        if (UserIdUtils.isUid(saved.getUid())) {
                            MtcUserManager.sendSystemNotice(saved.getUid());
                        }
                        if (UserIdUtils.isUid(saved.getUid())) {
                            if (view != null) {
                                ToastUtils.showSnackbar(view, context.getString(
                                        R.string.Added_as_friend_format, saved.getDisplayName()));
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.Added_as_friend_format, saved.getDisplayName()));
                            }
                        }
                        // Sends as an add or an update depending on the record's
                        // serverRelationType. onStart fires when the request is subscribed;
                        // onFinish fires on completion or error but not on disposal, and this
                        // subscription is not stored anywhere.
                        BuddyRelationSync.sendRelation(saved)
                                .doOnSubscribe(disposable -> {
                                    if (callback != null) {
                                        callback.onStart(saved);
                                    }
                                })
                                .doOnTerminate(() -> {
                                    if (callback != null) {
                                        callback.onFinish(saved);
                                    }
                                })
                                .subscribe();
                    }

                    // A failed resolve does nothing: no toast, no call log and no callback, though
                    // the analytics report below is still sent.
                    @Override
                    public void onFailure(int offset) {

                    }
                }
        );

        // Runs right after resolveFriend is called, without waiting for its result, so every
        // passcode-approved attempt is reported whether or not it succeeds.
        AddFriendTracker.reportAddFriend(context, reportSource, UserIdUtils.isUid(userInputID));
    }

    /**
     * Deletes the friend entry, conversations and call logs stored for the given friend.
     */
    public static void deleteRelation(Context context, ServerFriend friend) {
        // Opens its own realm from the context and closes it in finally, including on the early
        // return. Friend entry, call conversation, conversation and call logs are all looked up by
        // the same uid.
        Realm realm = RealmHelper.getRealm(context);
        try {
            FriendEntry friendEntry = FriendEntryHelper.findFriendEntry(realm, friend.getUid());
            CallConversation callConversation = CallConversationHelper.findByUid(realm, friend.getUid());
            Conversation conversation = ConversationManager.findConversation(realm, friend.getUid(), null);
            RealmResults<CallLog> callLogs = realm.where(CallLog.class)
                    .equalTo("uid", friend.getUid())
                    .findAll();
            // When none of the four exists, the method returns without opening a transaction.
            if (friendEntry == null && callConversation == null && conversation == null
                    && callLogs.size() == 0) {
                return;
            }
            // All deletions share one transaction, so on any failure it is cancelled and nothing
            // is deleted; the error is dropped.
            realm.beginTransaction();
            try {
                if (friendEntry != null) {
                    friendEntry.deleteFromRealm();
                }
                if (callConversation != null) {
                    callConversation.deleteFromRealm();
                }
                if (conversation != null) {
                    conversation.deleteFromRealm();
                }
                if (callLogs.size() > 0) {
                    callLogs.deleteAllFromRealm();
                }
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
    }

    // =========================================================================
    //  Interfaces
    // =========================================================================

    public interface RelationCallback {
        void onStart(ServerFriend friend);
        void onFinish(ServerFriend friend);
    }
}
