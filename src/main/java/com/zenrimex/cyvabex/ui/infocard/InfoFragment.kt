/*
 * Shows one person's profile card and runs the actions offered on it: calls, chat, friend
 * requests, block, report and rename. onLoadArguments reads the Person and flags from the
 * arguments. loadPersonData then merges the person with the stored ServerFriend record, wraps it
 * in ObservablePerson for data binding, and starts Realm change listeners. From then on,
 * updateFromFriend copies every stored-record change into both the Person and the bound
 * observable. A refresh runs 300 ms after the view is created; for non-CyvaBex people it may first
 * move phone-keyed records to a newly found uid. onDestroyView undoes the presence subscription,
 * the listeners and the pending refresh.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.notification.NotificationDispatcher
import com.zenrimex.cyvabex.utils.Logger
import com.zenrimex.cyvabex.utils.ToastUtils
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.analytics.EventTracker
import com.zenrimex.cyvabex.analytics.FriendEventTracker
import com.zenrimex.cyvabex.avatar.AvatarPreviewActivity
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.calllog.CallConversation
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.CallLogManager
import com.zenrimex.cyvabex.calllog.CallLogRelation
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.db.ServerFriendRequest
import com.zenrimex.cyvabex.db.ServerGroupHelpers
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.dialog.rx.RxEditTextDialogs
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.zenrimex.cyvabex.dialog.rx.RxSingleChoiceDialog
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetAdapterFunction
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetHeaderViewFunction
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.friend.ServerFriendManager
import com.zenrimex.cyvabex.friend.FriendChecker
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.ImNameFormatter
import com.zenrimex.cyvabex.im.MessageActivity
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.InvitedPhoneStore
import com.zenrimex.cyvabex.realm.RealmProvider
import com.zenrimex.cyvabex.realm.RealmTask
import com.zenrimex.cyvabex.realm.TaskRunner
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.contact2.UidLookup
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.rx.lifecycle.RxAppCompatActivity
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.friends.FriendRequestDialog
import com.zenrimex.cyvabex.utils.ClipboardUtils
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.CopyUidPopup
import com.zenrimex.cyvabex.utils.ListDialogUtils
import com.zenrimex.cyvabex.App
import com.zenrimex.cyvabex.utils.RxPermissions
import com.zenrimex.cyvabex.utils.StringUtils
import com.zenrimex.cyvabex.utils.PresenceUtils
import com.zenrimex.cyvabex.utils.ReportUtils
import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment
import com.zenrimex.cyvabex.utils.SocialLauncher
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.zenrimex.cyvabex.utils.TrackUtils
import com.cyvabex.BR
import com.cyvabex.R
import com.cyvabex.cloud.lemon.Mtc
import com.cyvabex.databinding.InfoFragmentBinding
import com.cyvabex.databinding.MoreHeaderBinding
import com.cyvabex.databinding.PhoneHeaderBinding
import com.cyvabex.ui.MtcDelegate
import com.cyvabex.ui.CallLauncher
import io.reactivex.Observable
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.concurrent.TimeUnit

class InfoFragment : BaseBindingFragment<InfoFragmentBinding>(R.layout.info_fragment) {
    /**
     * Replaced once in loadPersonData by an object built from the stored friend, and later mutated
     * in place by updateFromFriend. Click handlers read it when they run, so they always see the
     * latest merged values.
     */
    private lateinit var person: Person
    /**
     * Starts from the argument and is cleared when the stored relation type changes or when
     * accepting succeeds. It gates the request message view, the accept action and the
     * friend-request tracking events.
     */
    private var isFriendRequest = false
    /**
     * Mirrors isHandled of the first stored request for this uid. handlePrimaryAction offers
     * accepting only while this is false.
     */
    private var friendRequestFlag = false
    /**
     * Assigned in observeFriends, which loadPersonData always calls. releaseFriendQueries reads
     * it, so the view must have been created before it is released. renameFriend and
     * acceptFriendRequest copy its first element and expect one to exist.
     */
    private lateinit var friendList: RealmResults<ServerFriend>
    /**
     * Stays null unless the card was opened as a friend request, which is why release uses a safe
     * call.
     */
    private var friendRequestList: RealmResults<ServerFriendRequest>? = null
    private var groupId: String? = null
    /**
     * Defaults to true when the argument is missing from the bundle.
     */
    private var showFriendFunctions = true

    /**
     * The object bound to the layout. Only fields with a setter here refresh the view when
     * updateFromFriend writes them.
     */
    private lateinit var observablePerson: ObservablePerson

    override fun isTrackable(): Boolean = true
    override fun getPageName(): String = "personInfo"

    /**
     * The person argument is required, and the double-bang makes a missing one throw. Source is
     * forced to "detail" before the base class sees the arguments.
     */
    override fun onLoadArguments(arguments: Bundle?) {
        person = arguments!!.getParcelable(ARG_PERSON)!!
        isFriendRequest = arguments.getBoolean(ARG_IS_FRIEND_REQUEST)
        groupId = arguments.getString(ARG_GROUP_ID)
        showFriendFunctions = arguments.getBoolean(ARG_SHOW_FRIEND_FUNCTIONS, true)
        person.setSource("detail")
        super.onLoadArguments(arguments)
    }

    /**
     * loadPersonData has to run first, because bindActions reads the merged person and the friend
     * request flags when it decides whether to add the request message view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPersonData()
        bindActions()
    }

    /**
     * Resources are released before super so that binding and requireContext are still usable.
     */
    override fun onDestroyView() {
        releaseResources()
        super.onDestroyView()
    }

    private fun loadPersonData() {
        // Group labels are only looked up when a group id was given and either stored label is
        // blank. The member name falls back to the own profile's display name when the group has
        // no self entry.
        if (!groupId.isNullOrBlank()) {
            val groupName = person.userInfo["arg_group_name"] as String?
            val groupMemberName = person.userInfo["arg_group_member_name"] as String?
            if (groupName.isNullOrBlank() || groupMemberName.isNullOrBlank()) {
                ServerGroupHelpers.findGroup(realm, groupId)?.let {
                    person.setGroupName(it.groupName).setGroupMemberName(it.self?.displayName
                            ?: JTProfileManager.getInstance(context).displayName)
                }
            }
        }

        // The lookup result replaces person. The userInfo map and the group nickname are read from
        // the old object first so they can be carried over to the new one.
        FriendChecker.findServerFriend(realm, person, true)?.let {
            val groupNickname = person.groupNickname
            person = Person.create(it).apply {
                setUserInfo(person.userInfo)
            }
            if (!groupNickname.isNullOrBlank()) {
                person.setGroupNickname(groupNickname)
                // With a group nickname present, the shown name comes from getDisplayNameOr on the
                // stored friend with that nickname. updateFromFriend later computes the name the
                // same way.
                person.setDisplayName(it.getDisplayNameOr(groupNickname))
            }
        }
        // Only a person with no recorded origin who is not a friend is tagged "Stranger". A friend
        // with no origin keeps an empty one.
        if ((person.userInfo["arg_from"] as String?).isNullOrEmpty()) {
            person.takeIf { !it.isFriend }?.apply { setFrom("Stranger") }
        }
        // Tracked only for CyvaBex users who are not yet friends.
        person.takeIf { it.isCyvaBex && !it.isFriend }?.apply {
            // A pending request fires the request-detail event. Otherwise the stranger event fires
            // with the origin from userInfo.
            if (isFriendRequest) {
                FriendEventTracker.onFriendRequestDetailShow(requireContext())
            } else {
                FriendEventTracker.onStrangerInfoShow(requireContext(),
                        TrackUtils.getFrom(person.userInfo["arg_from"] as String?))
            }
        }
        Logger.info("InfoFragment", person.toString())
        observeFriends()
        binding.also {
            // Built from the final merged person, so the first bound values already include the
            // stored friend data.
            observablePerson = ObservablePerson(person)
            it.setPerson(observablePerson)
            it.setIsFriendRequest(isFriendRequest)
            it.setFriendRequestFlag(friendRequestFlag)
            it.setShowFriendFunctions(showFriendFunctions)
            // The server refresh is posted 300 ms after the view is set up. releaseResources
            // removes the callback, so it cannot run after the view is destroyed.
            binding.ivAvatar.postDelayed(refreshTask, 300)
            if (!person.cyvaBexId.isNullOrEmpty()) {
                // Presence is subscribed with cyvaBexId and displayName, and releaseResources
                // unsubscribes with the same pair.
                PresenceUtils.subscribe(requireContext(), person.cyvaBexId, person.displayName)
            }
        }
    }

    /**
     * Reverses what loadPersonData set up. It uses the same person fields for unsubscribing, so
     * these must match the values used when subscribing.
     */
    private fun releaseResources() {
        if (!person.cyvaBexId.isNullOrEmpty()) {
            PresenceUtils.unsubscribe(requireContext(), person.cyvaBexId, person.displayName)
        }
        releaseFriendQueries()
        binding.ivAvatar.removeCallbacks(refreshTask)
    }

    /**
     * Every button follows one pattern. throttleFirst(1000 ms) passes the first tap and drops
     * further taps for one second, so taps at 0, 400 and 1200 ms handle only the first and the
     * last. Each stream is disposed at DESTROY_VIEW.
     */
    private fun bindActions() {
        binding.also { it ->
            RxView.clicks(it.ivAvatar)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .filter {
                        // With no large avatar the tap is dropped, so preview never opens on an
                        // empty image.
                        !person.avatarLarge.isNullOrBlank()
                    }
                    .doOnNext {
                        AvatarPreviewActivity.start(activity, binding.ivAvatar,
                                AvatarPreviewActivity.AvatarWrapper(person.avatarSmall, person.avatarLarge),
                                false)
                    }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.ivMore)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext {
                        showMoreMenu()
                    }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.layoutPhone)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { showPhoneMoreMenu() }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.btnCall)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { callPerson() }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.btnDeleteChat)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { confirmDeleteChat() }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.btnAudioCall)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { requestCallPermission() }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.btnVideoCall)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { requestVideoPermission() }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.btnMessage)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { openMessage() }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.btnCopyUid)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext { copyUid() }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            RxView.clicks(it.btnPrimary)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .doOnNext {
                        handlePrimaryAction()
                    }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()

            // The request message view is only added for an unaccepted request from a non-friend.
            // updateFromFriend removes it once the card is no longer in friend-request mode.
            if (isFriendRequest && !person.isFriend) {
                it.flContent.addView(PersonInfoRequestMessageView(requireContext(),
                        person.uid, realm))
            }
        }
    }

    /**
     * Both queries are live RealmResults filtered by the current uid. After a uid change they must
     * be released and rebuilt, as refreshFriendInfo does.
     */
    private fun observeFriends() {
        realm.where(ServerFriend::class.java).equalTo("uid", person.uid)
                .findAll().also {
                    // The listener gets the whole result set but only uses the first match. An
                    // empty result after a delete changes nothing.
                    it.addChangeListener { friends, _ ->
                        friends.firstOrNull()?.also {
                            updateFromFriend(it)
                        }
                    }
                    // The results are kept in a field so the listener can be removed later. It
                    // also keeps the query reachable while the card is shown.
                    friendList = it
                }
        if (isFriendRequest) {
            realm.where(ServerFriendRequest::class.java).equalTo("serverFriend.uid", person.uid)
                    .findAll().also {
                        friendRequestList = it
                        // The initial flag is taken from the first matching request. The listener
                        // then keeps both the field and the binding in step with later changes.
                        friendRequestFlag = it.first()!!.isHandled
                        it.addChangeListener { friendRequests, _ ->
                            friendRequests.firstOrNull()?.also { friendRequest ->
                                friendRequestFlag = friendRequest.isHandled
                                binding.setFriendRequestFlag(friendRequest.isHandled)
                            }
                        }
                    }
        }
    }

    /**
     * Removes every listener on both result sets, including any added by observeFriends after a
     * uid migration.
     */
    private fun releaseFriendQueries() {
        friendList.removeAllChangeListeners()
        friendRequestList?.removeAllChangeListeners()
    }

    /**
     * Copies each field from the stored friend only when it differs, so bindings are notified for
     * real changes only. cyvaBexId and nickname have no observable mirror and only update person.
     */
    private fun updateFromFriend(friend: ServerFriend) {
        if (person.uid != friend.uid) {
            person.setUid(friend.uid)
            observablePerson.uid = friend.uid
        }
        if (person.relationType != friend.relationType) {
            person.setRelationType(friend.relationType)
            observablePerson.relationType = friend.relationType
            // Any change of the stored relation type, such as becoming friends, ends
            // friend-request mode for this card.
            if (isFriendRequest) {
                isFriendRequest = false
                binding.setIsFriendRequest(false)
            }
        }
        if (person.relationship != friend.relationship) {
            person.setRelationship(friend.relationship)
            observablePerson.relationship = friend.relationship
        }
        // cyvaBexId and nickname are only copied into person, so a change to them does not redraw
        // bound views by itself.
        if (person.cyvaBexId != friend.cyvabexId) {
            person.setCyvaBexId(friend.cyvabexId)
        }
        if (person.phone != friend.phone) {
            person.setPhone(friend.phone)
            observablePerson.phone = friend.phone
        }
        if (person.outPhone != friend.outPhone) {
            person.setOutPhone(friend.outPhone)
            observablePerson.outPhone = friend.outPhone
        }
        if (person.onlineState != friend.onlineState) {
            person.setOnlineState(friend.onlineState)
            observablePerson.onlineState = friend.onlineState
        }
        if (person.lastOnlineTime != friend.lastSeenTime) {
            person.setLastOnlineTime(friend.lastSeenTime)
            observablePerson.lastOnlineTime = friend.lastSeenTime
        }
        if (person.nickname != friend.nickName) {
            person.nickname(friend.nickName)
        }

        // fullNameVisible is set when any avatar decoration (badge, frame, pendant or mask)
        // changed. It forces the avatar binding to refresh even though the image URLs stayed the
        // same.
        var fullNameVisible = false
        var fullNameChanged = false
        // The name is computed the same way as in loadPersonData, falling back through
        // getDisplayNameOr with the group nickname.
        val fullNameText = friend.getDisplayNameOr(person.groupNickname)
        if (person.displayName != fullNameText) {
            person.setDisplayName(fullNameText)
            observablePerson.displayName = fullNameText
            fullNameChanged = true
        }

        if (person.avatarBadge != friend.avatarBadge) {
            person.setAvatarBadge(friend.avatarBadge)
            fullNameVisible = true
        }
        if (person.avatarFrame != friend.avatarFrame) {
            person.setAvatarFrame(friend.avatarFrame)
            fullNameVisible = true
        }
        if (person.avatarPendant != friend.avatarPendant) {
            person.setAvatarPendant(friend.avatarPendant)
            fullNameVisible = true
        }
        if (person.avatarMask != friend.avatarMask) {
            person.setAvatarMask(friend.avatarMask)
            fullNameVisible = true
        }
        // Changing the large URL also replaces the small one. Reassigning the same person to
        // avatar is what fires the BR.avatar notification, because person itself is mutated in
        // place.
        if (person.avatarLarge != friend.avatarUrl) {
            person.setAvatarLarge(friend.avatarUrl)
            person.setAvatarSmall(friend.thumbnailUrl)
            observablePerson.avatar = person
        } else if (fullNameChanged && person.avatarLarge.isNullOrBlank() || fullNameVisible) {
            // The avatar falls back to the name when there is no picture
            observablePerson.avatar = person
        }
        // Once friend-request mode has been cleared, the request message view added in bindActions
        // is removed.
        if (!isFriendRequest && binding.flContent.childCount > 0) {
            binding.flContent.removeAllViews()
        }
    }

    /**
     * Posted by loadPersonData and removed by releaseResources.
     */
    private val refreshTask = Runnable {
        refreshFriendInfo()
    }

    @SuppressLint("CheckResult")
    private fun refreshFriendInfo() {
        // CyvaBex users go straight to a server refresh. For anyone else, a phone search runs
        // first to find out whether the number now belongs to a registered user.
        Observable.just(person.isCyvaBex)
                .flatMap<Any> {
                    // A CyvaBex user skips the lookup and goes straight to the server refresh
                    // below.
                    if (it) {
                        Observable.just(true)
                    } else {
                        // Look up whether the phone number now belongs to a registered user
                        UidLookup.findUid(person.uid)
                                .doOnNext { uid ->
                                    RealmProvider.open().use { realm ->
                                        realm.beginTransaction()
                                        try {
                                            // An existing record is copied with the new uid and
                                            // the old one is deleted. The primary key changes, so
                                            // an in-place edit is not used. Without a record, the
                                            // lookup runs on a copy carrying the new uid, called
                                            // with true instead of false.
                                            val oldFriend = FriendChecker.findServerFriend(realm, person,
                                                    false)
                                            val friend = if (oldFriend != null) {
                                                oldFriend.copy().setUid(uid).also {
                                                    oldFriend.deleteFromRealm()
                                                }
                                            } else {
                                                FriendChecker.findServerFriend(realm,
                                                        Person.copyOf(person).apply { setUid(uid) }, true)
                                            }
                                            val realmFriend = ServerFriend.saveFriend(realm, friend)
                                            // Only a contact whose value equals the old uid, and
                                            // that is not already on the new uid, is relinked to
                                            // the saved friend and marked registered.
                                            realm.where(Contact::class.java)
                                                    .isNotNull("value")
                                                    .isNotEmpty("value")
                                                    .equalTo("value", person.uid)
                                                    .notEqualTo("uid", uid)
                                                    .findFirst()?.also {
                                                        it.setUid(uid)
                                                        it.setServerFriend(realmFriend)
                                                        it.setRegistered(true)
                                                    }
                                            // Call logs and call log relations keyed by the
                                            // friend's phoneUid are rekeyed to its uid, so history
                                            // stays attached after the migration.
                                            realm.where(CallLog::class.java)
                                                    .equalTo("uid", friend.phoneUid)
                                                    .findAll().forEach {
                                                        it.setUid(friend.uid)
                                                    }
                                            realm.where(CallLogRelation::class.java)
                                                    .equalTo("uid", friend.phoneUid)
                                                    .findAll().forEach {
                                                        it.setUid(friend.uid)
                                                    }
                                            // Conversation names are only rewritten when the
                                            // friend has a conversation.
                                            if (friend.hasConversation()) {
                                                ImNameFormatter.update(context, realm, friend)
                                            }
                                            realm.commitTransaction()
                                        } catch (e: Throwable) {
                                            // Any failure rolls back the open transaction and is
                                            // not rethrown, so the stream goes on to the refresh
                                            // with whatever uid person still has.
                                            if (realm.isInTransaction) {
                                                realm.cancelTransaction()
                                            }
                                        }
                                    }
                                }
                                .compose(RxTransformers.observeOnMain())
                                .doOnNext {
                                    // Back on the main thread, the fragment's Realm is asked for
                                    // the friend under the new uid. updateFromFriend moves person
                                    // to that uid, and the queries are rebuilt because the old
                                    // ones filter by the previous uid.
                                    FriendChecker.findServerFriend(realm, Person.copyOf(person).apply { setUid(it) }, true)?.also {
                                        updateFromFriend(it)
                                        releaseFriendQueries()
                                        observeFriends()
                                    }
                                }
                    }
                }
                .map {
                    // person.uid is read only at this point. After a successful migration it is
                    // already the new uid, so the server refresh targets the new account.
                    person.uid
                }
                .flatMap {
                    ServerFriendManager.refreshFriend(it)
                }
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun showMoreMenu() {
        val activity = requireActivity()
        // The header shows the ids and names. Its share-card icon appears only for CyvaBex friends
        // and selects item 0, the same id the result handler maps to sending a contact card.
        RxSingleChoiceDialog.BottomSheet.Builder(activity).setHeaderView(SingleChoiceGetHeaderViewFunction { dialog ->
            val headerBinding: MoreHeaderBinding = DataBindingUtil.inflate(layoutInflater,
                    R.layout.more_header, null, false)
            headerBinding.setCyvaBexId(person.cyvaBexId)
            headerBinding.setDisplayName(person.displayName)
            headerBinding.setNickname(person.nickname)
            // On a group card the nickname line shows the group nickname instead of the personal
            // one, and the group flag switches the header layout.
            if (groupId != null) {
                headerBinding.setNickname(person.groupNickname)
                headerBinding.setIsGroup(true)
            }
            headerBinding.ivShareCard.apply {
                visibility = if (person.isFriend && person.isCyvaBex) View.VISIBLE else View.GONE
                setOnClickListener {
                    dialog.onItemSelected(0)
                }
            }
            headerBinding.root
        }).setAdapter(SingleChoiceGetAdapterFunction { dialog ->
            MoreAdapter(buildMoreItems()).apply {
                // The selected item's own id is passed back, not its list position, because
                // buildMoreItems leaves out some items. For a non-friend, position 0 can hold id
                // 3.
                setOnItemClickListener { adapter, _, position ->
                    dialog.onItemSelected((adapter.getItem(position) as MoreItem).id)
                }
            }
        }).build().show()
                .doOnNext {
                    // Ids 0 to 5 come from the header icon and buildMoreItems. The phone menu uses
                    // 6 to 8, so the two handlers never overlap.
                    when (it) {
                        0 -> ChooseUserActivity.start(this@InfoFragment.activity, false,
                                2, getString(R.string.send_contact_card), person, true)
                        1 -> renameFriend()
                        2 -> confirmDeleteChat()
                        3 -> confirmBlock()
                        4 -> report()
                        5 -> confirmRemoveFriend()
                    }
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun showPhoneMoreMenu() {
        val activity = requireActivity()
        RxSingleChoiceDialog.BottomSheet.Builder(activity).setHeaderView(SingleChoiceGetHeaderViewFunction { _ ->
            val headerBinding: PhoneHeaderBinding = DataBindingUtil.inflate(layoutInflater,
                    R.layout.phone_header, null, false)
            // The phone header binds the plain Person rather than the observable wrapper, so it
            // shows values as they are when the sheet opens.
            headerBinding.setPerson(person)
            headerBinding.root
        }).setAdapter(SingleChoiceGetAdapterFunction { dialog ->
            MoreAdapter(buildPhoneMoreItems()).apply {
                setOnItemClickListener { adapter, _, position ->
                    dialog.onItemSelected((adapter.getItem(position) as MoreItem).id)
                }
            }
        }).build().show()
                .doOnNext {
                    when (it) {
                        // Ids 6, 7 and 8 are the ones created in buildPhoneMoreItems.
                        6 -> callPhone()
                        7 -> sendSms()
                        8 -> copyPhone()
                    }
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    /**
     * Emits true right away for CyvaBex users; otherwise offers to invite the person and emits false.
     */
    private fun confirmInviteIfNeeded(messageRes: Int): Observable<Boolean> =
            Observable.just(person.isCyvaBex).flatMap { isCyvaBex ->
                if (isCyvaBex) {
                    Observable.just(true)
                } else {
                    // Cancel emits false, which the filter drops, so nothing follows. Confirming
                    // opens the invite share and then emits false, so callers that filter on true
                    // never go on to the call or chat.
                    RxDialogs.Builder(this)
                            .setMessage(getString(messageRes, person.displayName))
                            .setPositiveText(getString(R.string.invite))
                            .setNegativeText(getString(R.string.cancel))
                            .build().show()
                            .filter { it }
                            .doOnNext { shareInfo() }
                            .map { false }
                }
            }

    @SuppressLint("CheckResult")
    private fun callPerson() {
        // Runs on each emission of the audio call permission request. It then closes the activity
        // through dismissSelf(false) when hosted in InfoActivity.
        RxPermissions.requestAudioCallPermission(this)
                .doOnNext {
                    CallLauncher.startCallOrMinCall(requireContext(), person, getPageName())
                    dismissSelf(false)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun shareInfo() {
        val title = "${getString(R.string.invite)} ${person.displayName}"
        // Friends are shared under their own channel name; everyone else uses this page's name.
        val channel = if (person.isFriend) "personInfoRemind" else getPageName()
        val texts = ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build()
        val config = ShareParams.Builder(2, channel, texts)
                .setTitle(person.phone).build()
        // Bound to the activity, not the view lifecycle. Whatever the dialog emits leads to the
        // phone being stored as invited.
        RxDialog.Builder(this, title, config).build().show()
                .compose(RxDialog.bindTo(requireActivity()))
                .flatMap { InvitedPhoneStore.add(person.phone) }
                .subscribe()
    }

    /**
     * Checked in priority order: a pending friend request first, then unblock, then invite a
     * non-CyvaBex user, otherwise add friend.
     */
    private fun handlePrimaryAction() {
        // A request whose stored isHandled is true falls through to the other checks, just as a
        // normal card does.
        if (isFriendRequest && !friendRequestFlag) {
            acceptFriendRequest()
        } else if (person.isBlocked) {
            confirmBlock()
        } else if (!person.isCyvaBex) {
            shareInfo()
        } else {
            addFriend()
        }
    }

    @SuppressLint("CheckResult")
    private fun acceptFriendRequest() {
        // The call id is the content of the newest call log of type 25 for this uid. Accepting
        // expects both that log and a stored friend entry to exist.
        val callId = realm.where(CallLog::class.java)
                .equalTo("uid", person.uid)
                .equalTo("type", 25)
                .sort("timestamp", Sort.DESCENDING)
                .findFirst()!!
                .content
        val friend = friendList.first()!!.copy()
        // Flow: the friend is resolved on the shared schedulers, then the request is accepted by
        // call id. Any other code shows a failure dialog and the chain stops at the filter. On
        // success the friend is added and request mode is cleared.
        ServerFriend.resolveFriend(friend, person)
                .compose(RxTransformers.applySchedulers())
                .flatMap {
                    ServerFriendManager.acceptFriendRequest(callId)
                }
                .map {
                    // 2025: the user is already a contact
                    val success = (it == Mtc.ZOK || it == 2025)
                    if (!success) {
                        ListDialogUtils.showRequestFailed(requireActivity(), it, false,
                                person.displayName)
                    }
                    success
                }
                .filter { it }
                .flatMap {
                    ServerFriendManager.addFriend(requireContext(), person, true, getPageName())
                            .doOnSubscribe {
                                // The accepted toast appears when the add-friend call is
                                // subscribed, before that call has finished.
                                ToastUtils.showToast(context, R.string.friend_request_accepted)
                            }
                }
                .doOnNext {
                    isFriendRequest = false
                    binding.setIsFriendRequest(false)
                }
                .onErrorReturnItem(false)
                .doOnNext {
                    if (isFriendRequest) {
                        FriendEventTracker.onActionResult(requireContext(),
                                "friendRequestDetail",
                                "accept", if (it) "ok" else "fail")
                    }
                }
                .doOnSubscribe {
                    // Loading is shown and parent interaction is disabled while the request runs.
                    // doFinally restores both on success, filter-out, error or disposal.
                    if (isFriendRequest) {
                        FriendEventTracker.onFriendRequestAction(requireContext(), "accept")
                        FriendEventTracker.onActionClick(requireContext(), "friendRequestDetail", "accept")
                    }
                    binding.btnPrimary.showLoading()
                    notifyParent(false)
                }
                .doFinally {
                    binding.btnPrimary.hideLoading()
                    notifyParent(true)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    private fun confirmDeleteChat() {
        RxDialogs.Builder(this)
                .setTitle(getString(R.string.delete_chat_title))
                .setMessage(getString(R.string.delete_chat_message))
                .setPositiveText(getString(R.string.delete))
                .setNegativeText(getString(R.string.cancel))
                .build().show()
                .filter { it }
                .doOnNext {
                    // Cards opened from the call list delete only the call conversation and its
                    // notification, on a background task. Elsewhere every call log for the uid is
                    // deleted.
                    if (getTrackFromPath().contains("calls")) {
                        NotificationDispatcher.cancelCall(context, person.uid)
                        TaskRunner.execute(object : RealmTask<String>("InfoFragment.delCallConversation",
                                person.uid) {
                            override fun execute(uid: String) {
                                val conversation = realm.where(CallConversation::class.java)
                                        .equalTo("uid", uid).findFirst() ?: return
                                // The delete runs in its own transaction. On failure it is rolled
                                // back and the conversation stays.
                                realm.beginTransaction()
                                try {
                                    conversation.deleteFromRealm()
                                    realm.commitTransaction()
                                } catch (e: Throwable) {
                                    if (realm.isInTransaction) {
                                        realm.cancelTransaction()
                                    }
                                }
                            }
                        })
                    } else {
                        CallLogManager.deleteByUid(
                                requireContext(),
                                person.uid)
                    }
                }
                .doOnNext {
                    // Runs after deletion is started, not after it completes. dismissSelf(true)
                    // closes the card through the parent navigator when there is one.
                    dismissSelf(true)
                }
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun renameFriend() {
        RxEditTextDialogs.Builder(requireActivity())
                .setTitle(getString(R.string.rename_title, person.displayName))
                .setHint(getString(R.string.rename_hint))
                .setPositiveText(getString(R.string.save))
                .setNegativeText(getString(R.string.cancel))
                .setMaxLength(32)
                .setText(person.displayName)
                .build().show()
                .filter { it.isNotBlank() }
                .filter { it != person.displayName }
                .map {
                    // The copy is edited so the managed object is not modified outside a
                    // transaction. The pinyin form is regenerated from the new name alongside it.
                    friendList.first()!!.copy().also { friend ->
                        friend.setName(it)
                        friend.setNamePinyin(StringUtils.toPinyin(it))
                    }
                }
                .flatMap {
                    // The screen does not set the name itself. It picks up the change through the
                    // friendList listener once the stored record is updated.
                    ServerFriend.updateAsync(it)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun addFriend() {
        FriendEventTracker.onStrangerInfoAction(requireContext(),
                TrackUtils.getFrom(person.userInfo["arg_from"] as String?), "add")
        // Restricted accounts only see an information dialog, and no request is sent.
        if (person.isRestricted) {
            RxDialogs.Builder(this)
                    .setMessage(getString(R.string.restricted_account_tip, MtcDelegate.resolveAppName(requireContext())))
                    .setPositiveText(getString(R.string.ok))
                    .build().show()
                    .subscribe()
        } else {
            // The request is sent only when the parental control check emits true. Loading and
            // parent interaction are toggled around the send, and null results are filtered out.
            ProHelper.getInstance().checkKidsParentControl(activity)
                    .filter { it }
                    .flatMap {
                        FriendRequestDialog.Builder(this).build()
                                .sendRequest(person, this)
                                .doOnNext {
                                    binding.btnPrimary.hideLoading()
                                    notifyParent(true)
                                }
                                .compose(FriendRequestDialog.bind(this, person))
                                .doOnSubscribe {
                                    binding.btnPrimary.showLoading()
                                    notifyParent(false)
                                }
                    }
                    .filter { it != null }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()
        }
    }

    private fun confirmRemoveFriend() {
        RxDialogs.Builder(this)
                .setTitle(getString(R.string.remove_friend_title, person.displayName))
                .setMessage(getString(R.string.remove_friend_message))
                .setPositiveText(getString(R.string.remove))
                .setNegativeText(getString(R.string.cancel))
                .setPositiveClickFunction(object : ConfirmDialogButtonClickFunction() { override fun confirm(fragment: BasicConfirmDialogFragment): Observable<Boolean> =
                    Observable.just(person)
                            .compose(RxTransformers.applySchedulers())
                            .doOnNext { fragment.isCancelable = false }
                            .flatMap {
                                FriendChecker.removePerson(it)
                            }
                            .doOnSubscribe { fragment.showLoading() }
                }).build().show()
                .retryWhen { throwable ->
                    throwable.flatMap {
                        RxDialogs.Builder(this)
                                .setMessage(getString(R.string.operation_failed_retry))
                                .setPositiveText(getString(R.string.ok))
                                .setNegativeText(getString(R.string.cancel))
                                .build().show()
                                .map { check(it); it }
                    }
                }
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun confirmBlock() {
        Observable.just(person.isBlocked)
                .flatMap {
                    if (!it) {
                        // Example: for a friend the message has three lines (the friend warning,
                        // the block tip and the removal note); for a stranger it is the block tip
                        // alone.
                        val text = StringBuilder()
                        if (person.isFriend) {
                            text.append(getString(R.string.block_friend_tip, person.displayName)).append("\n")
                        }
                        text.append(getString(R.string.block_tip, person.displayName))
                        if (person.isFriend) {
                            text.append("\n").append(getString(R.string.remove_friend_message))
                        }
                        RxDialogs.Builder(this)
                                .setTitle(getString(R.string.block_title, person.displayName))
                                .setMessage(text.toString())
                                .setPositiveText(getString(R.string.block))
                                .setNegativeText(getString(R.string.cancel))
                                .setPositiveClickFunction(object : ConfirmDialogButtonClickFunction() { override fun confirm(fragment: BasicConfirmDialogFragment): Observable<Boolean> =
                                    Observable.just(person)
                                            .compose(RxTransformers.applySchedulers())
                                            .doOnNext { fragment.isCancelable = false }
                                            .flatMap {
                                                FriendChecker.blockPerson(it)
                                            }
                                            .doOnSubscribe { fragment.showLoading() }
                                }).build().show()
                                .doOnNext {
                                    // Result events only fire for a pending request from a
                                    // non-friend. Errors are reported as "fail" before the retry
                                    // prompt appears.
                                    if (!person.isFriend && isFriendRequest) {
                                        FriendEventTracker.onActionResult(requireContext(),
                                                "friendRequestDetail",
                                                "block", if (it) "ok" else "fail")
                                    }
                                }
                                .doOnError {
                                    if (!person.isFriend && isFriendRequest) {
                                        FriendEventTracker.onActionResult(requireContext(),
                                                "friendRequestDetail",
                                                "block", "fail")
                                    }
                                }
                                .doOnSubscribe {
                                    // Click events are only tracked for non-friends: request
                                    // events on a request card, stranger events with the origin
                                    // otherwise.
                                    if (!person.isFriend) {
                                        if (isFriendRequest) {
                                            FriendEventTracker.onFriendRequestAction(requireContext(), "block")
                                            FriendEventTracker.onActionClick(requireContext(),
                                                    "friendRequestDetail", "block")
                                        } else {
                                            FriendEventTracker.onStrangerInfoAction(requireContext(),
                                                    TrackUtils.getFrom(person.userInfo["arg_from"] as String?),
                                                    "block")
                                        }
                                    }
                                }
                    } else {
                        // Unblocking has no message and calls removePerson, the same call used for
                        // removing a friend.
                        RxDialogs.Builder(this)
                                .setTitle(getString(R.string.unblock_title, person.displayName))
                                .setPositiveText(getString(R.string.unblock))
                                .setNegativeText(getString(R.string.cancel))
                                .setPositiveClickFunction(object : ConfirmDialogButtonClickFunction() { override fun confirm(fragment: BasicConfirmDialogFragment): Observable<Boolean> =
                                    Observable.just(person)
                                            .compose(RxTransformers.applySchedulers())
                                            .doOnNext { fragment.isCancelable = false }
                                            .flatMap {
                                                FriendChecker.removePerson(it)
                                            }
                                            .doOnSubscribe { fragment.showLoading() }
                                }).build().show()
                    }
                }
                .retryWhen { throwable ->
                    throwable.flatMap {
                        RxDialogs.Builder(this)
                                .setMessage(getString(R.string.operation_failed_retry))
                                .setPositiveText(getString(R.string.ok))
                                .setNegativeText(getString(R.string.cancel))
                                .build().show()
                                .map { check(it); it }
                    }
                }
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun report() {
        // Tracking is recorded for non-friends before the restriction check. On request cards the
        // result is logged as "ok" without waiting for the report.
        if (!person.isFriend) {
            if (isFriendRequest) {
                FriendEventTracker.onFriendRequestAction(requireContext(), "report")
                FriendEventTracker.onActionClick(requireContext(), "friendRequestDetail", "report")
                FriendEventTracker.onActionResult(requireContext(), "friendRequestDetail",
                        "report", "ok")
            } else {
                FriendEventTracker.onStrangerInfoAction(requireContext(),
                        TrackUtils.getFrom(person.userInfo["arg_from"] as String?), "report")
            }
        }
        // Restricted accounts get the information dialog instead of the report flow.
        if (person.isRestricted) {
            RxDialogs.Builder(this)
                    .setMessage(getString(R.string.restricted_account_tip, MtcDelegate.resolveAppName(requireContext())))
                    .setPositiveText(getString(R.string.ok))
                    .build().show()
                    .subscribe()
        } else {
            ReportUtils.report(context, person.uid,
                    "info")
        }
    }

    @SuppressLint("CheckResult")
    private fun callPhone() {
        // On each permission emission the regular-call event is tracked, the phone number is
        // dialed, and the card's activity is closed when hosted in InfoActivity.
        RxPermissions.requestPhoneCallPermission(this)
                .doOnNext {
                    EventTracker.trackEventPairs(activity,
                            "callphone", "action", "regularcall")
                    CallLauncher.dialNumber(requireContext(), person.phone)
                    dismissSelf(false)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    /**
     * Uses person.phone as it is when the menu item is chosen.
     */
    private fun sendSms() {
        SocialLauncher.sendSms(context, person.phone)
    }

    private fun copyPhone() {
        ClipboardUtils.copyToClipboard(requireContext(), person.phone)
    }

    @SuppressLint("CheckResult")
    private fun requestCallPermission() {
        // Non-CyvaBex people get the invite prompt and the call stops there. Otherwise audio
        // permission is requested and the call starts.
        confirmInviteIfNeeded(R.string.invite_to_audio_call)
                .filter { it }
                .flatMap { RxPermissions.requestAudioCallPermission(this) }
                .doOnNext { startCall() }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun requestVideoPermission() {
        // The same as the audio path but with video permission, and startCall is asked to upgrade
        // to video.
        confirmInviteIfNeeded(R.string.invite_to_video_call)
                .filter { it }
                .flatMap { RxPermissions.requestVideoCallPermission(this) }
                .doOnNext { startCall(true) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    /**
     * Starts the call with the "info_button" source, then closes InfoActivity if that is the host.
     */
    private fun startCall(upgradeToVideoCall: Boolean = false) {
        CallLauncher.startCall(context, person, upgradeToVideoCall, "info_button")
        dismissSelf(false)
    }

    @SuppressLint("CheckResult")
    private fun openMessage() {
        // Opens the chat only for CyvaBex users, then closes InfoActivity if that is the host.
        confirmInviteIfNeeded(R.string.invite_to_chat).filter { it }
                .doOnNext {
                    MessageActivity.start(activity, person)
                    dismissSelf(false)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    @SuppressLint("CheckResult")
    private fun copyUid() {
        // Uses the chat invite text as its prompt. The uid popup is anchored on the copy button.
        confirmInviteIfNeeded(R.string.invite_to_chat).filter { it }
                .doOnNext { CopyUidPopup.show(binding.btnCopyUid, person) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    /**
     * The argument is passed straight through as the parent's interaction-enabled state: false
     * while a request runs, true when it ends.
     */
    private fun notifyParent(friendRequestFlag: Boolean) {
        val parent = parentFragment
        if (parent is InfoCardNavigator) {
            parent.setInteractionEnabled(friendRequestFlag)
        }
    }

    /**
     * Does nothing outside InfoActivity. With false it finishes the activity. With true it closes
     * the card through the parent navigator, and finishes only when no navigator hosts this
     * fragment.
     */
    private fun dismissSelf(infoCard: Boolean) {
        if (!isInfoActivity()) {
            return
        }
        if (!infoCard) {
            super.finish()
        } else {
            val parent = parentFragment
            if (parent is InfoCardNavigator) {
                parent.closeCard()
            } else {
                super.finish()
            }
        }
    }

    private fun isInfoActivity(): Boolean = activity != null && activity is InfoActivity

    /**
     * Phone menu items 6, 7 and 8 always appear, all in the primary text colour.
     */
    private fun buildPhoneMoreItems(): ArrayList<MoreItem> {
        val list = ArrayList<MoreItem>()
        val color = ColorUtils2.getAttrColor(context, android.R.attr.textColorPrimary)
        list.add(MoreItem(6, R.string.call, color))
        list.add(MoreItem(7, R.string.send_sms, color))
        list.add(MoreItem(8, R.string.copy, color))
        return list
    }

    /**
     * Example: a friend who is not blocked, with relationship "friend" and no delete-chat
     * argument, gets ids 1, 3, 4 and 5. In kids mode a "parent" friend gets 1 and 4 only, because
     * block is skipped and the early return leaves out remove.
     */
    private fun buildMoreItems(): ArrayList<MoreItem> {
        val list = ArrayList<MoreItem>()
        val color = ColorUtils2.getAttrColor(context, android.R.attr.textColorPrimary)
        if (person.isFriend) {
            list.add(MoreItem(1, R.string.edit_name, color))
        }
        if (requireArguments().getBoolean(ARG_SHOW_DELETE_CHAT, false)) {
            list.add(MoreItem(2, R.string.delete_chat, color))
        }
        if (person.isBlocked) {
            list.add(MoreItem(3, R.string.unblock, color))
        } else if (person.relationship != "parent") {
            list.add(MoreItem(3, R.string.block, color))
        }
        list.add(MoreItem(4, R.string.report, color))
        if (person.isFriend) {
            if (App.isKidsMode() && person.relationship == "parent") {
                return list
            }
            // Remove friend is the only item drawn in the warning colour.
            list.add(MoreItem(5, R.string.remove_friend,
                    ColorUtils2.getAttrColor(context, R.attr.colorWarning)))
        }
        return list
    }

    companion object Factory {
        private const val ARG_PERSON = "arg_person"
        private const val ARG_SHOW_DELETE_CHAT = "arg_show_delete_chat"
        private const val ARG_GROUP_ID = "arg_group_id"
        private const val ARG_IS_FRIEND_REQUEST = "arg_is_friend_request"
        private const val ARG_FROM_PATH = "arg_from_path"
        private const val ARG_SHOW_FRIEND_FUNCTIONS = "arg_show_friend_functions"

        /**
         * JvmOverloads lets Java callers leave out trailing arguments. The from-path value is
         * stored here but read by the base class, not by this fragment.
         */
        @JvmOverloads
        fun newInstance(person: Person, showDeleteChat: Boolean = false,
                        groupId: String? = null, isFriendRequest: Boolean = false,
                        fromPath: String? = null, showFriendFunctions: Boolean? = true)
                : InfoFragment = InfoFragment().apply {
            arguments = bundleOf(ARG_PERSON to person,
                    ARG_SHOW_DELETE_CHAT to showDeleteChat,
                    ARG_GROUP_ID to groupId,
                    ARG_IS_FRIEND_REQUEST to isFriendRequest,
                    ARG_FROM_PATH to fromPath,
                    ARG_SHOW_FRIEND_FUNCTIONS to showFriendFunctions)
        }
    }

    /**
     * Shared by both bottom sheets. Each row shows the item's title resource in its colour.
     */
    class MoreAdapter(data: ArrayList<MoreItem>) :
            BaseQuickAdapter<MoreItem, BaseViewHolder>(R.layout.more_item, data) {
        override fun convert(helper: BaseViewHolder, item: MoreItem) {
            helper.setText(R.id.tv_title, mContext.getString(item.titleRes))
                    .setTextColor(R.id.tv_title, item.color)
        }
    }

    /**
     * id is the value returned by the sheet and dispatched by the menu handlers. It is not the row
     * position.
     */
    class MoreItem(val id: Int, val titleRes: Int, val color: Int)

    /**
     * Values are copied from the person once, at construction. After that only assignments through
     * these setters reach the layout, each notifying its own BR id.
     */
    class ObservablePerson(person: Person) : BaseObservable() {
        @get:Bindable
        var uid: String = person.uid
            set(value) {
                field = value
                notifyPropertyChanged(BR.uid)
            }

        /**
         * Holds the whole person so the avatar binding can read URLs, decorations and the name
         * fallback. Assigning the same object again is used to force a redraw.
         */
        @get:Bindable
        var avatar: Person = person
            set(value) {
                field = value
                notifyPropertyChanged(BR.avatar)
            }

        @get:Bindable
        var relationType: Int = person.relationType
            set(value) {
                field = value
                notifyPropertyChanged(BR.relationType)
            }

        @get:Bindable
        var relationship: String? = person.relationship
            set(value) {
                field = value
                notifyPropertyChanged(BR.relationship)
            }

        @get:Bindable
        var displayName: String = person.displayName
            set(value) {
                field = value
                notifyPropertyChanged(BR.displayName)
            }

        @get:Bindable
        var phone: String? = person.phone
            set(value) {
                field = value
                notifyPropertyChanged(BR.phone)
            }

        @get:Bindable
        var outPhone: String? = person.outPhone
            set(value) {
                field = value
                notifyPropertyChanged(BR.outPhone)
            }

        @get:Bindable
        var onlineState: Int = person.onlineState
            set(value) {
                field = value
                notifyPropertyChanged(BR.onlineState)
            }

        /**
         * Updated from the stored friend's lastSeenTime in updateFromFriend.
         */
        @get:Bindable
        var lastOnlineTime: Long = person.lastOnlineTime
            set(value) {
                field = value
                notifyPropertyChanged(BR.lastOnlineTime)
            }
    }
}
