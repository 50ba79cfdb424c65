/*
 * Reads and updates RecommendContact rows for two recommendation lists drawn from the same two
 * sources. The query methods build each list, and the mark-read methods reuse them. Those methods
 * run on TaskRunner with the realm their RealmTask supplies and set the read flag on every unread
 * row of one list in a single transaction.
 */
package com.zenrimex.cyvabex.realm;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class RecommendContactStorage {

    public static void markPeopleYouMayKnowRead() {
        TaskRunner.run(new RealmTask<Void>("RecommendContactStorage.markPeopleYouMayKnowRead", null) {
            @Override
            protected void execute(Void nothing) {
                // Calling where() on the list's own results keeps that list's filters, so only
                // rows the list would show are marked.
                RealmResults<RecommendContact> recommendContacts = queryPeopleYouMayKnow(realm).where().equalTo("read", false).findAll();
                // With nothing unread, no transaction is opened.
                if (recommendContacts.size() == 0) return;
                realm.beginTransaction();
                try {
                    for (RecommendContact c : recommendContacts) {
                        c.setRead(true);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    // A failure rolls back the whole batch, so either every row is marked or none
                    // is, and the error is not passed on.
                    if (realm.isInTransaction()) realm.cancelTransaction();
                }
            }
        });
    }

    public static void markPeopleYouShouldInviteRead() {
        TaskRunner.run(new RealmTask<Void>("RecommendContactStorage.markPeopleYouShouldInviteRead", null) {
            @Override
            protected void execute(Void nothing) {
                // Same flow as markPeopleYouMayKnowRead, but over the invite list.
                RealmResults<RecommendContact> recommendContacts = queryPeopleYouShouldInvite(realm).where().equalTo("read", false).findAll();
                if (recommendContacts.size() == 0) return;
                realm.beginTransaction();
                try {
                    for (RecommendContact c : recommendContacts) {
                        c.setRead(true);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) realm.cancelTransaction();
                }
            }
        });
    }

    public static RealmResults<RecommendContact> queryPeopleYouShouldInvite(Realm realm) {
        // Keeps undeleted, unchecked rows whose uid matches the 9999_* pattern, where * matches
        // any remainder. It then drops rows whose linked server friend has relation type 13 or 16.
        // Both queries sort by createDate descending, then type ascending, mutualNumber descending
        // and name ascending.
        return realm.where(RecommendContact.class).equalTo("checked", false).equalTo("deleted", false)
                .in("source", new String[] {"from_new_contact", "from_new_recommend"}).like("uid", "9999_*").not()
                .in("serverFriend.relationType", new Integer[] {13, 16}).sort(new String[]{"createDate", "type", "mutualNumber", "name"}, new Sort[]{Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING}).findAll();
    }

    public static RealmResults<RecommendContact> queryPeopleYouMayKnow(Realm realm) {
        // Takes only uids that do not match 9999_* and ignores the checked flag and relation type,
        // so the two lists split rows by uid pattern.
        return realm.where(RecommendContact.class).equalTo("deleted", false)
                .in("source", new String[] {"from_new_contact", "from_new_recommend"}).not().like("uid", "9999_*")
                .sort(new String[]{"createDate", "type", "mutualNumber", "name"}, new Sort[]{Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING}).findAll();
    }
}
