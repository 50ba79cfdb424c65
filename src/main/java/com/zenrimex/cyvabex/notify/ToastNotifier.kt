package com.zenrimex.cyvabex.notify

import com.zenrimex.cyvabex.contact2.BuddyRelationSync
import com.zenrimex.cyvabex.contact2.RelationSync
import com.zenrimex.cyvabex.realm.RealmHelper
import android.content.Context
import com.cyvabex.cloud.lemon.Mtc
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.im.MessageActivity
import com.zenrimex.cyvabex.manager.MtcUserManager
import com.zenrimex.cyvabex.model.Person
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

    /**
     * Sends a friend request with its message and where the sender found the friend (from, and
     * the group's name when from a group). Emits Mtc.ZOK when it was sent, else Mtc.ZFAILED.
     */
    @JvmStatic
    fun sendRequest(friend: ServerFriend, message: String, from: String?, groupName: String?): Observable<Int> =
            com.zenrimex.cyvabex.contact2.ServerFriend.resolveFriendAsync(null, friend.uid, null, friend.name,
                    friend.thumbnailUrl, friend.avatarUrl, friend.phone, friend.cyvabexId)
                    .flatMap { MtcUserManager.sendFriendRequest(it, message, from, groupName) }
                    .map { if (it) Mtc.ZOK else Mtc.ZFAILED }

    /**
     * Stores the changed friend; emits true once it is saved.
     */
    @JvmStatic
    fun updateFriend(friend: ServerFriend): Observable<Boolean> = ServerFriend.updateAsync(friend).map { true }

    /**
     * Opens the chat with the person; from is the screen it was opened from.
     */
    @JvmStatic
    fun startChat(context: Context, person: Person, from: String): Observable<Boolean> = Observable.fromCallable {
        MessageActivity.start(context, person)
        true
    }

    /**
     * Sends the person an invite message whose content is body (a ServerGroupInviteInfo JSON); it
     * is stored as an outgoing group invite, which the message sender then delivers. text is the
     * line the message shows and type the kind of share, for the log.
     */
    @JvmStatic
    fun send(context: Context?, person: Person, text: String, body: String, type: String) {
        val realm = RealmHelper.getRealm()
        try {
            val callLog = com.zenrimex.cyvabex.calllog.CallLog.createOutgoing(person.uid, person.uri,
                    person.displayName, 23, body).withState(104)
            val added = com.zenrimex.cyvabex.im.MessageStorage.addMessage(realm, callLog) ?: return
            com.zenrimex.cyvabex.calllog.ConversationManager.updateConversation(realm, added.copy())
            com.zenrimex.cyvabex.utils.Logger.info("ToastNotifier", "$type sent to ${person.uid}: $text")
        } finally {
            realm?.close()
        }
    }
}
