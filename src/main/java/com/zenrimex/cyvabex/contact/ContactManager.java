/*
 * Syncs device contacts into the Realm ContactRecord table and links them to server user ids.
 * startSync chains four stages: a permission check, a diff run on the io scheduler (syncContacts),
 * a uid lookup zipped with that diff (applySyncResult), and an async Realm transaction
 * (applyToRealm). That transaction stores new records, re-keys friends, call logs and
 * conversations, and posts suggestions. Success, a failed transaction and every coded error except
 * -106 end in uploadUnsyncedContacts. The static syncing flag blocks a second chain while the diff
 * runs, and a per-user preference records a completed sync.
 */
package com.zenrimex.cyvabex.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.db.FriendEntry;
import com.zenrimex.cyvabex.db.FriendEntryHelper;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.realm.SuggestedContactManager;
import com.zenrimex.cyvabex.realm.SuggestedContactStorage;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactManager {

    /**
     * Set on subscription and cleared when the diff stage completes or fails, which happens before
     * the uid lookup and the Realm write finish. startSync returns early while it is true.
     */
    private static boolean syncing = false;

    /**
     * Fire and forget: the subscription is not kept, so the chain cannot be cancelled. Permission
     * is read once on the calling thread; without it the chain errors with code -106.
     */
    @SuppressLint("CheckResult")
    public static void startSync(final Context context) {
        if (syncing) {
            return;
        }
        // The maps after observeOn(io) run on the io scheduler, while flatMap and the subscriber
        // run on the main thread.
        Observable.just(Permissions.hasContactsPermission(context))
                .map(ContactManager::requirePermission)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(ContactManager::syncContacts)
                .doOnSubscribe(ContactManager::beginSync)
                .doOnTerminate(ContactManager::endSync)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(ContactManager::applySyncResult)
                .subscribe(ContactManager::applyToRealm, ContactManager::handleSyncError);
    }

    /**
     * Turns a missing permission into an error with code -106, so the chain stops before any
     * database work.
     */
    private static Boolean requirePermission(Boolean hasPermission) throws Exception {
        if (!hasPermission) {
            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-106));
        }
        return true;
    }

    /**
     * Diffs the device contacts against the stored records and returns the work that needs a uid
     * lookup. Removals are queued for deletion here rather than returned. It errors with -108 when
     * both lists are empty or nothing changed, and closes its Realm on every exit.
     */
    private static SyncResult syncContacts(Boolean hasPermission) throws Exception {
        Logger.info("ContactManager", "start sync contacts");
        Realm realm = RealmHelper.getRealm();
        try {
            List<ContactInfo> phoneContacts = ContactsUtils.getAllContacts();
            RealmResults<ContactRecord> dbContacts = realm.where(ContactRecord.class).findAll();
            if (phoneContacts.size() == 0 && dbContacts.size() == 0) {
                throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-108));
            }

            // 转换通讯录列表
            HashMap<String, ContactRecord> deviceMap = new HashMap<>();
            HashMap<String, ContactRecord> dbMap = new HashMap<>();
            LinkedList<String> keys = com.google.common.collect.Lists.newLinkedList();
            LinkedList<ContactRecord> addedContacts = com.google.common.collect.Lists.newLinkedList();
            LinkedList<ContactRecord> updatedContacts = com.google.common.collect.Lists.newLinkedList();
            LinkedList<String> removedValues = com.google.common.collect.Lists.newLinkedList();

            try {
                // Builds deviceMap keyed by normalised number, skipping the user's own number and
                // contacts with no name. When two device contacts share a number, the later one
                // wins.
                for (ContactInfo phoneContact : phoneContacts) {
                    ContactRecord contact = new ContactRecord();
                    String value = PhoneNumbers.normalizeNumber(App.getInstance(), phoneContact.getNumber());
                    if (TextUtils.equals(value, ProfileManager.getInstance().getPhoneNumber())) {
                        continue;
                    }
                    String name = phoneContact.getName();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    contact.setValue(value);
                    contact.setType(0);
                    contact.setAndroidContactId(phoneContact.getId());
                    contact.setName(name);
                    contact.setValueLength(value.length());
                    contact.setNameLength(name.length());
                    contact.setNameSortKey(StringUtils.toPinyin(name));
                    deviceMap.put(value, contact);
                }
            } catch (OutOfMemoryError e) {
                // The entries mapped before the error are kept, and the sync continues with them.
                e.printStackTrace();
            }

            // Attach server friends to stored contacts that already have a uid
            realm.beginTransaction();
            try {
                for (ContactRecord contact2 : dbContacts) {
                    // Only records already holding a uid-shaped uid are touched. A record with no
                    // friend gets one. A record whose friend has no uid-shaped uid has that friend
                    // deleted and rebuilt from the record's own uid.
                    if (UserIdUtils.isUid(contact2.getUid())) {
                        if (contact2.getServerFriend() == null) {
                            ServerFriend friend = BuddyRelationSync.findOrCreateFriend(realm, contact2.getUid(), contact2.getPhoneKey(), false,
                                    contact2.getDisplayName(), contact2.getServerFriendAvatar(), contact2.getServerFriendDetail(), false);
                            contact2.setServerFriend(friend);
                        } else if (!UserIdUtils.isUid(contact2.getServerFriend().getUid())) {
                            contact2.getServerFriend().deleteFromRealm();
                            ServerFriend friend = BuddyRelationSync.findOrCreateFriend(realm, contact2.getUid(), contact2.getPhoneKey(), false,
                                    contact2.getDisplayName(), contact2.getServerFriendAvatar(), contact2.getServerFriendDetail(), false);
                            contact2.setServerFriend(friend);
                        }
                    }
                }
                realm.commitTransaction();
            } catch (Throwable e) {
                // Any failure in the loop cancels the whole transaction, and the sync goes on with
                // the records unchanged.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }

            // Indexes stored records by value in batches of 200; with 450 records, batches are
            // flushed at indexes 199, 399 and 449. Records whose display id is not yet a uid are
            // copied into updatedContacts, and their phone key is queued for lookup. Detached
            // copies are used because the managed results die when the Realm closes in finally.
            try {
                LinkedList<ContactRecord> cacheList = com.google.common.collect.Lists.newLinkedList();
                for (int i = 0; i < dbContacts.size(); i++) {
                    cacheList.add(dbContacts.get(i));
                    if (cacheList.size() == 200 || i == dbContacts.size() - 1) {
                        for (ContactRecord r : cacheList) {
                            dbMap.put(r.getValue(), r);
                            if (!TextUtils.isEmpty(r.getDisplayId()) && UserIdUtils.isUid(r.getDisplayId())) {
                                // already resolved to a uid
                            } else {
                                updatedContacts.add(r.copy());
                                keys.add(r.getPhoneKey());
                            }
                        }
                        cacheList.clear();
                    }
                }
            } catch (OutOfMemoryError e) {
                // As above, a failure keeps only the batches finished so far in dbMap and
                // updatedContacts.
                e.printStackTrace();
            }


            // 对比数据库通讯录
            for (Map.Entry<String, ContactRecord> deviceEntry : deviceMap.entrySet()) {
                // Numbers that exist only on the device become new records and need a uid lookup.
                if (!dbMap.containsKey(deviceEntry.getKey())) {
                    addedContacts.add(deviceEntry.getValue());
                    keys.add(deviceEntry.getValue().getPhoneKey());
                }
            }
            // Numbers that exist only in the database are removed. remove() on updatedContacts
            // matches the copy made above because ContactRecord equality compares value only.
            // keys.remove drops only the first matching key.
            for (Map.Entry<String, ContactRecord> dbEntry : dbMap.entrySet()) {
                if (!deviceMap.containsKey(dbEntry.getKey())) {
                    removedValues.add(dbEntry.getKey());
                    updatedContacts.remove(dbEntry.getValue());
                    keys.remove(dbEntry.getValue().getPhoneKey());
                }
            }

            // With nothing to add, remove or resolve, the chain errors with -108, and
            // handleSyncError then uploads pending records.
            if (addedContacts.size() == 0 && removedValues.size() == 0 && updatedContacts.size() == 0) {
                throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-108));
            }

            if (removedValues.size() > 0) {
                ContactDbHelper.deleteContacts(realm, removedValues);
            }
            // Example: the phone lost two numbers, gained none, and every stored record has a uid.
            // Deletion is queued above, then this branch errors with -108.
            if (addedContacts.size() > 0 || updatedContacts.size() > 0) {
                return new SyncResult(keys, addedContacts, updatedContacts);
            } else {
                throw io.reactivex.exceptions.Exceptions.propagate(new CodedException(-108));
            }
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    private static void beginSync(io.reactivex.disposables.Disposable disposable) throws Exception {
        syncing = true;
    }

    private static void endSync() throws Exception {
        syncing = false;
    }

    /**
     * Pairs the lookup's uid map with the diff. Zipping with a single-item just emits at most one
     * SyncSnapshot, and a lookup failure goes to handleSyncError.
     */
    private static ObservableSource<SyncSnapshot> applySyncResult(SyncResult syncResult) throws Exception {
        return Observable.zip(UidLookup.findUidMap(syncResult.phoneKeys.toArray(new String[0])), Observable.just(syncResult),
                SyncSnapshot::new);
    }

    /**
     * Writes the lookup results in one async transaction, then calls finishSync on success or
     * onSyncError on failure. The outer Realm only starts that transaction and is closed right
     * after queuing it.
     */
    private static void applyToRealm(SyncSnapshot snapshot) throws Exception {
        LinkedList<ContactRecord> addedContacts = snapshot.result.added;
        LinkedList<ContactRecord> updatedContacts = snapshot.result.updated;
        Map<String, String> foundPhoneMap = snapshot.uidByKey;
        Realm realm = RealmHelper.getRealm();
        try {
            realm.executeTransactionAsync(realm1 -> {
                long now = System.currentTimeMillis();
                List<ContactRecord> foundList = com.google.common.collect.Lists.newArrayList();
                // 添加通讯录
                for (ContactRecord contact : addedContacts) {
                    // New contacts with no uid found skip this block but are still saved below,
                    // just without a uid or friend.
                    String uid = foundPhoneMap.get(contact.getPhoneKey());
                    if (!UserIdUtils.isUid(uid)) {
                        continue;
                    }
                    contact.setUid(uid);
                    ServerFriend friend = BuddyRelationSync.findOrCreateFriendNamed(realm1, contact.getUid(), contact.getPhoneKey(), false,
                            contact.getDisplayName(), contact.getServerFriendAvatar(), contact.getServerFriendDetail(), contact.getValue());
                    contact.setServerFriend(friend);
                    // Only friends that exist and are neither relation type 13 nor 16 count toward
                    // suggestions.
                    if (friend != null && !friend.isRelationType13() && !friend.isRelationType16()) {
                        foundList.add(contact);
                    }
                }
                // Suggestions post only in CyvaBex mode and only when at most 5 new contacts
                // matched: 3 matches post 3 suggestions, while 6 matches post none.
                if (foundList.size() <= 5 && App.isCyvaBexMode()) {
                    // 添加建议好友
                    for (ContactRecord r : foundList) {
                        SuggestedContactStorage.saveSuggestedContact(realm1, Person.fromCallItem(r),
                                0, "from_new_contact", now);
                        SuggestedContactManager.postSuggestedContactNotification(
                                r.getUid(), r.getName(), "newCyvaBexContact");
                    }
                }

                // 更新关联数据
                ContactDbHelper.saveContacts(realm1, addedContacts);
                // Every added contact, matched or not, was upserted just above. Here, updated
                // records whose phone key now maps to a uid are gathered by number.
                List<String> foundNumberList = com.google.common.collect.Lists.newArrayList();
                for (ContactRecord contact : updatedContacts) {
                    String uid = foundPhoneMap.get(contact.getPhoneKey());
                    if (!UserIdUtils.isUid(uid)) {
                        continue;
                    }
                    foundNumberList.add(contact.getValue());
                }

                if (foundNumberList.size() > 0) {
                    List<ServerFriend> foundFriends = com.google.common.collect.Lists.newArrayList();
                    for (String number : foundNumberList) {
                        // Looks up the managed record by number, since the list holds detached
                        // copies; a number no longer stored is skipped.
                        ContactRecord r = realm1.where(ContactRecord.class).isNotNull("value")
                                .isNotEmpty("value").equalTo("value", number).findFirst();
                        if (r == null) {
                            continue;
                        }
                        String uid = foundPhoneMap.get(r.getPhoneKey());

                        // Finds a friend stored under the record's old display id, which may be
                        // its number. If one exists, it is copied under the new uid and the old
                        // row is deleted, so the friend is re-keyed rather than duplicated.
                        ServerFriend copy = BuddyRelationSync.findOrCreateFriendFull(realm1, r.getDisplayId(), r.getPhoneKey(), false,
                                r.getDisplayName(), r.getServerFriendAvatar(), r.getServerFriendDetail(), r.getValue(), false);
                        ServerFriend friend;
                        if (copy != null) {
                            friend = copy.copy().withUid(uid);
                            copy.deleteFromRealm();
                        } else {
                            friend = BuddyRelationSync.findOrCreateFriendNamed(realm1, uid, r.getPhoneKey(), false,
                                    r.getDisplayName(), r.getServerFriendAvatar(), r.getServerFriendDetail(), r.getValue());
                        }
                        // The saved friend is linked to the record, while the unsaved friend
                        // object is what goes into foundFriends.
                        ServerFriend withContact = ServerFriend.saveFriend(realm1, friend);
                        r.setUid(uid);
                        r.setServerFriend(withContact);
                        foundFriends.add(friend);
                    }
                    for (ServerFriend f : foundFriends) {
                        final ServerFriend copy = f.copy();
                        // 更新聊天记录信息
                        for (CallLog log : realm1.where(CallLog.class).equalTo("uid", copy.getPhone()).findAll()) {
                            // Call logs and conversations stored under the friend's phone are
                            // moved to its new uid.
                            log.updateUid(copy.getUid());
                        }
                        // 更新对话信息
                        for (Conversation call : realm1.where(Conversation.class).equalTo("uid", copy.getPhone()).findAll()) {
                            call.setUidValue(copy.getUid());
                        }
                        // Relation type 13 sends a joined notification. Any other type except 16
                        // saves and posts a newcomer suggestion, but only once the synced flag is
                        // set, so the first successful sync for a user posts none.
                        if (copy.isRelationType13()) {
                            MessageManager.sendJoinedNotification(App.getInstance(), realm1, copy);
                        } else if (!copy.isRelationType16() && isContactsSynced()) {
                            SuggestedContactStorage.saveSuggestedContact(realm1, Person.fromFriend(copy),
                                    0, "from_new_contact", now);
                            RealmResults<ContactRecord> contacts = f.getContactList();
                            // The notification title prefers the first linked contact's name over
                            // the friend's display name.
                            String title = copy.getDisplayName();
                            if (contacts != null && contacts.size() > 0) {
                                ContactRecord contact = contacts.get(0);
                                if (contact != null) {
                                    title = contact.getName();
                                }
                            }
                            SuggestedContactManager.postSuggestedContactNotification(copy.getUid(), title, "newCyvaBexComer");
                        }

                        // Any FriendEntry stored under this phone is pointed at the friend.
                        FriendEntry friendEntry = FriendEntryHelper.findFriendEntry(realm1, copy.getPhone());
                        if (friendEntry != null) {
                            friendEntry.withServerFriend(f);
                        }
                    }
                }
            }, ContactManager::finishSync, ContactManager::onSyncError);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * On success, the per-user synced flag is set before the upload, and that flag is what lets
     * later syncs post newcomer suggestions.
     */
    private static void finishSync() {
        markSynced();
        uploadUnsyncedContacts();
    }

    /**
     * A failed transaction still uploads pending records but leaves the synced flag unset.
     */
    private static void onSyncError(Throwable throwable) {
        uploadUnsyncedContacts();
    }

    /**
     * Code -106, raised by requirePermission, uploads nothing. Code -108 and every other code
     * upload pending records. Throwables that are not CodedException are ignored.
     */
    private static void handleSyncError(Throwable throwable) throws Exception {
        if (throwable instanceof CodedException) {
            switch (((CodedException) throwable).getCode()) {
                case -108:
                    uploadUnsyncedContacts();
                    break;
                case -106:
                    break;
                default:
                    uploadUnsyncedContacts();
                    break;
            }
        }
    }

    /**
     * The key is "contact_synced_" followed by the current profile uid, so each account has its
     * own flag, defaulting to false.
     */
    public static boolean isContactsSynced() {
        return PreferenceManager
                .getDefaultSharedPreferences(App.getInstance())
                .getBoolean("contact_synced_" + ProfileManager.getInstance().getUid(), false);
    }


    /**
     * Matches the stored value exactly, so callers must pass the same normalised form the sync
     * stores.
     */
    public static boolean containsNumber(Realm realm, String number) {
        return realm.where(ContactRecord.class)
                .isNotNull("value").isNotEmpty("value").equalTo("value", number)
                .count() > 0;
    }

    /**
     * Uses apply(), so the flag is written to disk asynchronously.
     */
    private static void markSynced() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        sp.edit()
                .putBoolean("contact_synced_" + ProfileManager.getInstance().getUid(), true)
                .apply();
    }


    /**
     * Always posts ContactSyncedEvent first. It needs the user's own phone number, then uploads at
     * most 100 records not yet marked uploaded, and only in CyvaBex mode.
     */
    private static void uploadUnsyncedContacts() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ContactSyncedEvent());
        if (TextUtils.isEmpty(ProfileManager.getInstance().getPhoneNumber())) {
            return;
        }
        List<ContactRecord> list = com.google.common.collect.Lists.newArrayList();
        Realm realm = RealmHelper.getRealm();
        try {
            for (ContactRecord contact : realm.where(ContactRecord.class).equalTo("isUploaded", false).findAll()) {
                // Detached copies stay readable after the Realm closes in finally, when the upload
                // uses them.
                list.add(contact.copy());
                if (list.size() >= 100) {
                    break;
                }
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        if (App.isCyvaBexMode() && list.size() > 0) {
            MtcUserManager.uploadContacts(list);
        }
    }

    /**
     * True only if a record with exactly this value exists and its display id (uid, else friend
     * uid, else number) is uid-shaped.
     */
    public static boolean isNumberUsable(Realm realm, String number) {
        ContactRecord r = realm.where(ContactRecord.class).equalTo("value", number).findFirst();
        return r != null && r.isUsableId();
    }

    /**
     * Diff output handed to the lookup: phone keys to resolve, new unmanaged records, and detached
     * copies of unresolved stored records.
     */
    static class SyncResult {
        LinkedList<String> phoneKeys;
        LinkedList<ContactRecord> added;
        LinkedList<ContactRecord> updated;

        SyncResult(LinkedList<String> phoneKeys, LinkedList<ContactRecord> added, LinkedList<ContactRecord> updated) {
            this.phoneKeys = phoneKeys;
            this.added = added;
            this.updated = updated;
        }
    }

    /**
     * Uid lookup results keyed by phone key, paired with the diff they were requested for.
     */
    static class SyncSnapshot {

        SyncSnapshot(Map<String, String> uidMap, SyncResult result) {
            this.uidByKey = uidMap;
            this.result = result;
        }

        Map<String, String> uidByKey;
        SyncResult result;
    }
}
