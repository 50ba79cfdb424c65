package com.zenrimex.cyvabex.ui.friends

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cyvabex.R
import com.zenrimex.cyvabex.contact2.BuddyRelationSync
import com.zenrimex.cyvabex.contact2.ServerFriend
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.RealmHelper
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.ui.signup.addfriend.ContactSelectedEvent
import com.zenrimex.cyvabex.ui.signup.addfriend.InvitedUids
import com.zenrimex.cyvabex.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * Sends a friend request to a person through the relation sync's add-friend flow, which asks for
 * the kids passcode first and shows the "added" message itself. sendRequest emits the stored
 * relation once the request went to the server, then completes; the uid is then kept in
 * InvitedUids and announced with a ContactSelectedEvent.
 */
class FriendRequestDialog private constructor(private val owner: Any) {

    /**
     * owner is the FragmentActivity or Fragment the request runs for.
     */
    fun sendRequest(person: Person, owner: Any = this.owner): Observable<ServerFriend> = Observable.create { emitter ->
        val realm = RealmHelper.getRealm()
        emitter.setCancellable { if (!realm.isClosed) realm.close() }
        val callback = object : BuddyRelationSync.RelationCallback {
            override fun onStart(friend: ServerFriend?) {
            }

            override fun onFinish(friend: ServerFriend?) {
                if (friend != null) {
                    InvitedUids.add(friend.uid)
                    RxBus.getInstance().post(ContactSelectedEvent(friend.uid))
                    emitter.onNext(friend)
                    emitter.onComplete()
                } else {
                    emitter.onError(MtcException())
                }
            }
        }
        when (owner) {
            is Fragment -> BuddyRelationSync.addFriend(owner, realm, null, null, person.uid, person.uri,
                    person.displayName, person.avatarSmall, person.avatarLarge, person.phone, person.cyvaBexId,
                    person.source, callback)
            is FragmentActivity -> BuddyRelationSync.addFriend(owner, realm, null, null, person.uid, person.uri,
                    person.displayName, person.avatarSmall, person.avatarLarge, person.phone, person.cyvaBexId,
                    person.source, callback)
            else -> emitter.onError(IllegalArgumentException("owner must be a FragmentActivity or a Fragment"))
        }
    }

    class Builder(private val owner: Any) {
        fun build(): FriendRequestDialog = FriendRequestDialog(owner)
    }

    companion object {
        /**
         * A failed request closes the loading dialog, shows the failure toast and ends the
         * stream without an error.
         */
        @JvmStatic
        fun <T> bind(owner: Any, person: Person): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
            upstream.doOnError {
                when (owner) {
                    is Fragment -> {
                        LoadingDialog.dismiss(owner)
                        ToastUtils.showToast(owner.requireContext(), R.string.request_failed_please_try_again)
                    }
                    is FragmentActivity -> {
                        LoadingDialog.dismiss(owner)
                        ToastUtils.showToast(owner, R.string.request_failed_please_try_again)
                    }
                }
            }.onErrorResumeNext(Observable.empty<T>())
        }
    }
}
