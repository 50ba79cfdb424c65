package com.zenrimex.cyvabex.notify

import com.zenrimex.cyvabex.contact2.BuddyRelationSync
import com.zenrimex.cyvabex.contact2.RelationSync
import com.zenrimex.cyvabex.realm.RealmHelper
import io.reactivex.Observable

/**
 * Refreshes data that the app keeps from the server, by name.
 */
object ToastNotifier {

    /**
     * Refreshes the data named by key and emits true once the server's answer is stored.
     * "serverFriendRefresh" is the friend relation list: the whole list when force is set, else
     * the changes since the stored version. Any other key fails.
     */
    @JvmStatic
    fun requestRefresh(key: String, force: Boolean): Observable<Boolean> {
        if (key != "serverFriendRefresh") {
            return Observable.error(IllegalArgumentException("unknown refresh: $key"))
        }
        return Observable.fromCallable {
            if (force) {
                0L
            } else {
                val realm = RealmHelper.getRealm()
                try {
                    RelationSync.loadVersion(realm)
                } finally {
                    realm?.close()
                }
            }
        }
            .flatMap { BuddyRelationSync.fetchRelationList(it) }
            .map { true }
    }
}
