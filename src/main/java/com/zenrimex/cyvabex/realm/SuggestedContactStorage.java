/*
 * Writes suggested contacts into RecommendContact rows and flips their new and deleted flags.
 * saveSuggestedContact works on the caller's realm inside the caller's open transaction, as
 * saveRegisteredContact provides. Each other method runs as a TaskRunner task with its own realm
 * and transaction, skips work when no row matches and rolls back silently on failure.
 */
package com.zenrimex.cyvabex.realm;

import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.model.Person;

import io.realm.Realm;
import io.realm.RealmResults;

public class SuggestedContactStorage {

    /**
     * Returns true when a row was inserted and false when an existing row with the same uid was
     * updated.
     */
    public static boolean saveSuggestedContact(Realm realm, Person p, int isFriend, String from, long time) {
        final RecommendContact contact = realm.where(RecommendContact.class).equalTo("uid", p.getUid()).findFirst();
        if (contact != null) {
            contact.setName(p.getDisplayName());
            contact.setAvatarSmall(p.getAvatarSmall());
            contact.setFriend(isFriend);
            contact.setMutualNumber(p.getMutualNumber());
            // isNew is set for friend-request and name-card sources. For any other source it is
            // set only when isFromNewSource is false. That check runs before source is overwritten
            // below, so a row already from a new source keeps its current flag.
            if ("from_friend_request".equals(from)) {
                contact.setNew(true);
            } else if ("from_name_card".equals(from)) {
                contact.setNew(true);
            } else if (!contact.isFromNewSource()){ // 已有的联系人设为新联系人
                contact.setNew(true);
            }
            contact.setSource(from);
            // An existing row keeps its createDate and uri, and only an insert takes time and the
            // uri.
            contact.setServerContact(BuddyRelationSync.findOrCreateServerFriend(realm, p.getUid(), p.getUri(), false, p.getDisplayName(), p.getAvatarSmall(), p.getAvatarLarge(), p.getPhone()));
            contact.updateType();
            return false;
        } else {
            final RecommendContact t = new RecommendContact();
            t.setMutualNumber(p.getMutualNumber());
            t.setName(p.getDisplayName());
            t.setAvatarSmall(p.getAvatarSmall());
            t.setUri(p.getUri());
            t.setUid(p.getUid());
            t.setCreateDate(time);
            t.setNew(true);
            t.setFriend(isFriend);
            t.setSource(from);
            t.setServerContact(BuddyRelationSync.findOrCreateServerFriend(realm, p.getUid(), p.getUri(), false, p.getDisplayName(), p.getAvatarSmall(), p.getAvatarLarge(), p.getPhone()));
            t.updateType();
            // The unmanaged t is copied into the realm, so later edits to t would not reach the
            // stored row.
            realm.copyToRealm(t);
            return true;
        }
    }

    /**
     * 人脉推荐全部标记为已读
     */
    public static void markNewAsRead() {
        TaskRunner.run(new RealmTask<Void>("SuggestedContactStorage.markNewAsRead", null) {
            @Override
            protected void execute(Void nothing) {
                // Uses the same filter as cancelNewSuggestedNotifications, so calling this first
                // leaves those notifications uncancellable by that method.
                RealmResults<RecommendContact> contactList = realm.where(RecommendContact.class).equalTo("isNew", true)
                        .in("source", new String[] {"from_new_contact", "from_new_recommend"}).findAll();
                if (contactList.isEmpty()) return;
                realm.beginTransaction();
                try {
                    for (RecommendContact c : contactList) {
                        c.setNew(false);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) realm.cancelTransaction();
                }
            }
        });
    }

    /**
     * 人脉推荐删除
     */
    public static void deleteSuggestedContact(String uid) {
        TaskRunner.run(new RealmTask<String>("SuggestedContactStorage.delete", uid) {
            @Override
            protected void execute(String uid) {
                // Deletion only sets the deleted flag, which both RecommendContactStorage queries
                // filter out. A missing or already deleted uid is a no-op.
                final RecommendContact contact = realm.where(RecommendContact.class).equalTo("uid", uid).equalTo("deleted", false).findFirst();
                if (contact == null) return;
                realm.beginTransaction();
                try {
                    contact.setDeleted(true);
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) realm.cancelTransaction();
                }
            }
        });
    }

    /**
     * 人脉推荐单个标记已读
     */
    public static void markNewAdReadSingle(String uid) {
        TaskRunner.run(new RealmTask<String>("SuggestedContactStorage.markNewAdReadSingle", uid) {
            @Override
            protected void execute(String uid) {
                // Unlike markNewAsRead, this clears isNew for the given uid whatever its source.
                final RecommendContact contact = realm.where(RecommendContact.class).equalTo("uid", uid).equalTo("isNew", true).findFirst();
                if (contact == null) return;
                realm.beginTransaction();
                try {
                    contact.setNew(false);
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) realm.cancelTransaction();
                }
            }
        });
    }
}
