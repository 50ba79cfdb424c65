/*
 * Lets the user send a friend request to a Person passed in the "arg_person" extra, which
 * newIntent builds. onCreate reads origin details from the person's userInfo to build the hint
 * text, then binds a throttled send button. sendFriendRequest builds a ServerFriend with the
 * chosen name, checks the network and sends the request, then branches on the result code. Success
 * records the uid and finishes with arg_result_code -2. Result 2025 syncs the stored friend, opens
 * a chat and finishes with code 1. Any other code sets code 0 and shows a failure dialog, and the
 * activity stays open. While the send button shows loading, back presses are ignored.
 */
package com.zenrimex.cyvabex.ui.friends

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.friend.FriendChecker
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.notify.ToastNotifier
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.RealmProvider
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.ui.signup.addfriend.InvitedUids
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.zenrimex.cyvabex.utils.ListDialogUtils
import com.zenrimex.cyvabex.utils.StringUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.cyvabex.R
import com.cyvabex.cloud.lemon.Mtc
import com.cyvabex.databinding.ActivitySendFriendRequestBinding
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class SendFriendRequestActivity : BaseActivityKt<ActivitySendFriendRequestBinding>() {

    /**
     * Required: it is set from the intent in onCreate before anything else reads it.
     */
    private lateinit var person: Person

    /**
     * The value "Group" picks the group hint, which then needs both group fields below to be
     * non-null.
     */
    private var from: String? = null
    private var groupName: String? = null
    private var groupMemberName: String? = null

    companion object {
        fun newIntent(context: Context, person: Person): Intent {
            // The cast selects the Parcelable overload of putExtra, matching the
            // getParcelableExtra call in onCreate.
            return Intent(context, SendFriendRequestActivity::class.java)
                    .putExtra("arg_person", person as Parcelable)
        }
    }

    override fun getLayoutId() = R.layout.activity_send_friend_request

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        person = intent.getParcelableExtra<Person>("arg_person")!!
        // A missing key gives null, but a value that is not a String throws ClassCastException.
        from = person.userInfo["arg_from"] as String?
        groupName = person.userInfo["arg_group_name"] as String?
        groupMemberName = person.userInfo["arg_group_member_name"] as String?

        val uri = person.nickname ?: person.displayName
        // The nickname is shown when present; otherwise the display name is used.
        binding.setName(uri)

        val key = if ("Group" == from) {
            // Both !! assertions throw if a "Group" origin arrives without groupMemberName or
            // groupName.
            getString(R.string.send_friend_request_hint_group, groupMemberName!!, groupName!!)
        } else {
            getString(R.string.send_friend_request_hint_invite, JTProfileManager.getInstance(this).displayName)
        }
        binding.setHint(key)

        // Taps within 1000 ms of an accepted tap are dropped, and the subscription ends on
        // DESTROY.
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.pbSend)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { sendFriendRequest() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    private fun sendFriendRequest() {
        Observable.just(person.toServerFriend())
                .doOnNext { friend: ServerFriend? ->
                    val name: CharSequence = if (binding.etEditName.text.toString().isNotEmpty()) {
                        binding.etEditName.text
                    } else {
                        binding.etEditName.hint
                    }
                    friend!!.name = name.toString()
                    // The alias is always recomputed from the final name, so it stays in step with
                    // the name.
                    friend.alias = StringUtils.toPinyin(friend.name)
                }
                .flatMap { friend: ServerFriend? ->
                    Observable.just(friend)
                            .compose(RxTransformers.checkNetwork())
                            .flatMap {
                                // Runs only after checkNetwork has let the item through, and sends
                                // the verify text plus origin details.
                                ToastNotifier.sendRequest(
                                        friend!!, binding.etVerifyInfo.text.toString(),
                                        from, groupName
                                )
                            }
                            .flatMap { requestResult: Int? ->
                                if (requestResult == Mtc.ZOK || requestResult == 2020) {
                                    // success
                                    Observable.just(true)
                                            .doOnNext { InvitedUids.add(friend!!.uid) }
                                            .doOnNext { ToastUtils2.show(this, R.string.add_friend_send_success, R.drawable.ic_toast_success) }
                                            .doOnNext { result: Boolean? -> setResult(Activity.RESULT_OK, Intent().putExtra("arg_result_code", -2)) }
                                            .doOnNext { it: Boolean? -> finish() }
                                } else if (requestResult == 2025) {
                                    Observable.just(friend)
                                            .flatMap { unused: ServerFriend? ->
                                                if (friend!!.relationType != 13) {
                                                    friend.relationType = 13
                                                    // The Boolean from updateFriend is mapped back to
                                                    // the friend, so both branches emit a ServerFriend.
                                                    return@flatMap ToastNotifier.updateFriend(friend).map { _: Boolean? -> friend }
                                                } else {
                                                    return@flatMap Observable.just(true)
                                                            .map { RealmProvider.open(this).use { realm -> FriendChecker.findServerFriend(realm, person, true).copy() } }
                                                            .compose(RxTransformers.applySchedulers())
                                                            .flatMap { realmFriend: ServerFriend ->
                                                                if (realmFriend.name != friend!!.name) {
                                                                    realmFriend.name = friend.name
                                                                    realmFriend.alias = StringUtils.toPinyin(realmFriend.name)
                                                                    return@flatMap ToastNotifier.updateFriend(realmFriend).map { _: Boolean? -> realmFriend }
                                                                }
                                                                Observable.just(realmFriend)
                                                            }
                                                }
                                            }
                                            .map { serverFriend: ServerFriend -> Person.create(serverFriend) }
                                            .flatMap { person: Person? ->
                                                ToastNotifier.startChat(this, person!!, "FriendStartChatting")
                                                        .doOnNext { unused: Boolean? ->
                                                            ToastUtils2.show(this, getString(R.string.add_friend_send_request_already_exist, person.displayName), R.drawable.ic_toast_success)
                                                        }
                                            }
                                            .doOnNext { unused: Boolean? -> setResult(Activity.RESULT_OK, Intent().putExtra("arg_result_code", 1)) }
                                            .doOnNext { unused: Boolean? -> finish() }
                                            .map { true }
                                } else {
                                    // The activity is not finished here, so the user can edit the
                                    // text and retry. The failure dialog is shown at subscription,
                                    // using the raw result code.
                                    Observable.just(false)
                                            .doOnNext { setResult(Activity.RESULT_OK, Intent().putExtra("arg_result_code", 0)) }
                                            .doOnSubscribe { ListDialogUtils.showRequestFailed(this, requestResult!!, true, friend!!.displayName) }
                                }
                            }
                }
                .onErrorReturnItem(false)
                .doOnSubscribe { binding.pbSend.showLoading() }
                .doFinally { binding.pbSend.hideLoading() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe()
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is hidden only when leaving for good, not on every pause.
        if (isFinishing) {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    override fun onBackPressed() {
        // Back presses do nothing while a request is in flight, so the result and finish steps are
        // not cut short.
        if (!binding.pbSend.isLoading()) super.onBackPressed()
    }

    override fun getLogTag(): String {
        return "SendFriendRequestActivity"
    }

    override fun getPageName(): String? {
        return "friendRequest"
    }

    override fun isHomeUpEnabled(): Boolean {
        return false
    }

    override fun getSubtitle(): String? {
        return ""
    }

}
