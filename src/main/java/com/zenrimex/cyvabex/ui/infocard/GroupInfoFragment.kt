/*
 * Shows the info card for one group, tracking its ServerGroup row through a live Realm query keyed
 * by the person's uid. Realm change callbacks copy the name, member count, avatar and owner flag
 * into a bindable ObservableGroup, so the layout updates without rebinding. Each button's clicks
 * are throttled and routed to a flow for member lists, invites, chat, sharing, ownership transfer,
 * dissolving the group or a "more" bottom sheet. Invite events from the RxBus are handled only
 * between onStart and onStop. When the row disappears, the fragment closes its host or removes
 * itself.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.notification.NotificationDispatcher
import com.zenrimex.cyvabex.utils.ToastUtils
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.DataBindingUtil
import com.google.common.collect.Lists
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo
import com.zenrimex.cyvabex.calllog.CallLogRelationQuery
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerGroupHelpers
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.dialog.rx.RxSingleChoiceDialog
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetAdapterFunction
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetHeaderViewFunction
import com.zenrimex.cyvabex.helpers.ApiClientHelper
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.ManageGroupActivity
import com.zenrimex.cyvabex.im.MessageActivity
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.rx.GroupRequests
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.manager.GroupManager
import com.zenrimex.cyvabex.notify.ToastNotifier
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.group.GroupInfoActivity
import com.zenrimex.cyvabex.ui.group.GroupMemberListActivity
import com.zenrimex.cyvabex.ui.group.UiGroupHelper
import com.zenrimex.cyvabex.ui.pick.LinkInviteEvent
import com.zenrimex.cyvabex.ui.pick.PickUserFlow
import com.zenrimex.cyvabex.ui.pick.QrCodeInviteEvent
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity
import com.zenrimex.cyvabex.utils.CardShareHelper
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.NotificationTextHelper
import com.zenrimex.cyvabex.bean.GsonUtils
import com.zenrimex.cyvabex.utils.RxPermissions
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.cyvabex.BR
import com.cyvabex.R
import com.cyvabex.databinding.GroupInfoBinding
import com.cyvabex.databinding.GroupMoreHeaderBinding
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Predicate
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import org.json.JSONObject

class GroupInfoFragment :
    BaseBindingFragment<GroupInfoBinding>(R.layout.group_info),
    OrderedRealmCollectionChangeListener<RealmResults<ServerGroup>> {

    companion object Factory {
        /**
         * Packs the person and the delete-chat flag into arguments. onViewCreated requires
         * "arg_person" and fails on its `!!` without it, while buildMoreItems reads the flag with
         * a default of false.
         */
        fun newInstance(person: Person, showDeleteChat: Boolean): GroupInfoFragment {
            return GroupInfoFragment().apply {
                arguments = bundleOf(
                    "arg_person" to person,
                    "arg_show_delete_chat" to showDeleteChat
                )
            }
        }
    }

    /**
     * Created once in onViewCreated and mutated afterwards, so the binding keeps the same object
     * and only the changed properties are notified.
     */
    private lateinit var observableGroup: ObservableGroup
    /**
     * Unmanaged fallback that getGroup returns while the query is empty. Only its id and name are
     * filled in, in onViewCreated, and every other field keeps its default.
     */
    private val emptyGroup = ServerGroup()
    private lateinit var groupList: RealmResults<ServerGroup>
    /**
     * Records whether the previous change callback saw a row. It starts false, so the first
     * callback that finds the group also runs syncPermission.
     */
    private var hasGroup = false

    override fun onChange(
        collection: RealmResults<ServerGroup>,
        changeset: OrderedCollectionChangeSet,
    ) = onGroupListChanged(collection, changeset)

    /**
     * Re-reads the query on every call, so callers get the current first row, or emptyGroup when
     * there is none. It throws if called before onViewCreated assigns groupList.
     */
    fun getGroup(): ServerGroup = if (groupList.size > 0) groupList[0]!! else emptyGroup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val person = requireArguments().getParcelable<Person>("arg_person")!!
        // Filled before ObservableGroup is built, so a group not yet stored locally still shows
        // the person's name.
        emptyGroup.groupId = person.uid
        emptyGroup.groupName = person.displayName
        // This listener stays attached until onDestroyView removes every listener from groupList.
        groupList = ServerGroupHelpers.queryGroupById(realm, person.uid).apply {
            addChangeListener(this@GroupInfoFragment)
        }
        // A snapshot at creation; later values arrive only through onGroupListChanged.
        observableGroup = ObservableGroup(getGroup())
        binding.setGroup(observableGroup)
        // MEMBER
        RxView
            .clicks(binding.memberList)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { openMemberList() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        // throttleFirst passes the first click and drops others within 1000 ms. For example,
        // clicks at 0, 400 and 1200 ms run the action at 0 and 1200 ms.
        RxView
            .clicks(binding.more)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { showMore() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        RxView
            .clicks(binding.transferOwner)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { transferOwnership() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        RxView
            .clicks(binding.dissolve)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { dissolveGroup() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        // DeleteChat
        RxView
            .clicks(binding.deleteChat)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { confirmDeleteChat() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        RxView
            .clicks(binding.inviteFriends)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .doOnNext { inviteFriends() }
            .subscribe()
        RxView
            .clicks(binding.inviteMembers)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .doOnNext { inviteGroupMembers() }
            .subscribe()
        // Chat / Share Card
        RxView
            .clicks(binding.chat)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { openChat() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        RxView
            .clicks(binding.shareCard)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { shareCard() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onStart() {
        super.onStart()
        // Subscribed on every onStart and disposed at STOP, so bus events sent while the fragment
        // is stopped are not handled here.
        Observable.merge(
            // 扫二维码邀请
            RxBus.getInstance().observeType(QrCodeInviteEvent::class.java)
                .doOnNext {
                    // Reads the group id when the event arrives, not when the subscription is
                    // made.
                    MyQRActivity.start(requireActivity(), getGroup().groupId)
                },
            // 链接邀请
            RxBus.getInstance().observeType(LinkInviteEvent::class.java)
                .map {
                    NotificationTextHelper.buildQrCodeBody(requireContext(), getGroup().groupId)
                }
                .flatMap {
                    // The link comes from a network call on the text built above, and the share
                    // dialog opens only once it returns.
                    ApiClientHelper.getInstance().getQRCodeLink(it)
                }
                .doOnNext {
                    val dialogRsp = RxDialog.Builder(
                        this,
                        getString(R.string.Share_to),
                        ShareParams.Builder(
                            1,
                            "groupInvite",
                            ShareMessage.Builder(
                                getString(R.string.group_share_title),
                                getString(R.string.group_share_content, getGroup().groupName),
                                it
                            ).build()
                        ).build()
                    ).build().show()
                    // The dialog's result is bound to the activity rather than to this fragment's
                    // STOP event.
                    dialogRsp
                        .compose(RxDialog.bindTo(requireActivity()))
                        .subscribe()
                }
                .doOnError {
                    // On failure a toast is shown and the link branch is replaced with an empty
                    // stream, so the merged subscription does not end in an error and the QR
                    // branch keeps running.
                    ToastUtils.showToast(context, R.string.share_failed)
                }
                .onErrorResumeNext(Observable.empty())
        )
            .compose(bindUntilEvent(FragmentEvent.STOP))
            .subscribe()
    }

    override fun onDestroyView() {
        // Removing the listeners before the view is gone keeps Realm callbacks away from a
        // fragment whose binding no longer exists.
        groupList.removeAllChangeListeners()
        super.onDestroyView()
    }

    /**
     * The local hasGroup is the current state and the field is the previous one. Each property is
     * compared before it is assigned because ObservableGroup notifies on every assignment.
     */
    fun onGroupListChanged(
        collection: RealmResults<ServerGroup>,
        changeset: OrderedCollectionChangeSet,
    ) {
        val hasGroup = collection.size > 0
        if (hasGroup) {
            if (!this.hasGroup) {
                syncPermission()
            }
            if (observableGroup.name != getGroup().groupName) observableGroup.name = getGroup().groupName
            // The avatar is reassigned only when the member count changes. For example, going from
            // 3 to 4 members sets memberCount to 4 and reassigns avatar, which fires BR.avatar.
            if (observableGroup.memberCount != getGroup().members.size) {
                observableGroup.memberCount = getGroup().members.size
                observableGroup.avatar = getGroup()
            }
            if (observableGroup.owner != getGroup().isOwner) observableGroup.owner = getGroup().isOwner
        } else if (!closeFragment(false)) {
            parentFragmentManager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
        }
        // Stored last, so the next callback compares against this one.
        this.hasGroup = hasGroup
    }

    // Sets the join permission to 2 when the current user owns the group and it still needs updating.
    private fun syncPermission() {
        // Observable.just(getGroup()) captures the group when the chain is built, and zip pairs it
        // with the first refresh result. Because just emits a single item, the chain runs at most
        // once. The server property is set before the local row, and any error ends the chain
        // silently.
        GroupRequests
            .refreshGroup(getGroup().groupId, 0).map { true }
            .zipWith(Observable.just(getGroup()), ZipGroupSelector)
            .filter(OwnerCheckPredicate)
            .flatMap {
                GroupRequests.setProperties(
                    getGroup().groupId, JSONObject().apply {
                        put("Permission", 2)
                    }.toString()
                )
            }
            .flatMap {
                ServerGroupHelpers.updatePermission(getGroup().groupId, 2)
            }
            .onErrorResumeNext(Observable.empty())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Returns false and does nothing unless hosted by GroupInfoActivity. A non-functional close
     * finishes the host; a functional one asks an InfoCardNavigator parent to close the card,
     * falling back to finishing.
     */
    private fun closeFragment(isFunctional: Boolean): Boolean {
        if (!isHostedByGroupActivity()) return false
        if (!isFunctional) {
            super.finish()
        } else {
            val parent = parentFragment
            if (parent is InfoCardNavigator) {
                parent.closeCard()
            } else {
                super.finish()
            }
        }
        return true
    }

    private fun isHostedByGroupActivity(): Boolean {
        return activity != null && activity is GroupInfoActivity
    }

    private fun showMore() {
        val context = requireActivity()
        // Selections report MoreData.id rather than the row position, so the when branches below
        // stay correct whichever rows buildMoreItems left out.
        RxSingleChoiceDialog.BottomSheet.Builder(context)
            .setHeaderView(SingleChoiceGetHeaderViewFunction { dialog ->
                val headerBinding = DataBindingUtil.inflate<GroupMoreHeaderBinding>(
                    layoutInflater, R.layout.group_more_header, null, false
                )
                headerBinding.tvName.text = getGroup().groupName
                // The header share icon sends id 0, which no adapter row uses.
                headerBinding.ivShare.visibility =
                    if (getGroup().canRemoveMembers() || getGroup().isPermissionTypeNoControl) View.VISIBLE else View.GONE
                headerBinding.ivShare.setOnClickListener {
                    dialog.onItemSelected(0)
                }
                headerBinding.root
            })
            .setAdapter(SingleChoiceGetAdapterFunction { dialog ->
                MoreAdapter().apply {
                    setOnItemClickListener { _, _, position ->
                        dialog.onItemSelected(data[position].id)
                    }
                }
            })
            .build()
            .show()
            .doOnNext {
                when (it) {
                    0 -> inviteContacts()
                    1 -> openGroupSettings()
                    2 -> openManageGroup()
                    3 -> openMemberInfo()
                    4 -> confirmDeleteChat()
                    5 -> confirmLeaveGroup()
                }
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun inviteContacts() {
        // Only a true result from the parental-control check continues.
        ProHelper.getInstance().checkKidsParentControl(activity)
            .filter { it }
            .map {
                getGroup().isPermissionTypeNoControl
            }
            .flatMap {
                // When the group's permission is not the no-control type, only an explanation
                // dialog is shown, with a different message for the owner, and no invite is sent.
                if (!it) {
                    RxDialogs.Builder(this)
                        .setMessage(
                            if (getGroup().isOwner) {
                                getString(
                                    R.string.group_invite_owner_hint,
                                    getString(R.string.invite_hint_first),
                                    getString(R.string.invite_hint_second)
                                )
                            } else getString(R.string.group_invite_disabled)
                        )
                        .setPositiveText(getString(R.string.dialog_ok))
                        .build()
                        .show()
                } else {
                    val hostActivity = requireActivity()
                    // Passes a one-element list holding the current user's uid to the picker.
                    val uidList = Lists.newArrayList(
                        JTProfileManager.getInstance(requireContext()).uid
                    ) as ArrayList<String?>
                    PickUserFlow(hostActivity, 3, uidList, null).show()
                        .doOnNext {
                            // The invite body is serialized once and sent with the same bracketed
                            // text to every picked person.
                            val body = GsonUtils.toJson(
                                ServerGroupInviteInfo(getGroup())
                            )
                            for (person in it) {
                                ToastNotifier.send(context, person, "[${getString(R.string.group_share_content, getGroup().groupName)}]", body, "GroupShare")
                            }
                        }
                }
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun openGroupSettings() {
        UiGroupHelper
            .renameGroup(requireActivity(), getGroup())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun openManageGroup() {
        ManageGroupActivity.start(activity, -1, getGroup().groupId)
    }

    private fun openMemberInfo() {
        // self can be null, for example on emptyGroup, and then nothing is opened.
        val member = getGroup().self
        member?.let {
            UiGroupHelper.renameGroupAlias(requireActivity(), getGroup().groupId, it)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        }
    }

    private fun openMemberList() {
        GroupMemberListActivity.start(requireContext(), getGroup().groupId)
    }

    private fun transferOwnership() {
        UiGroupHelper
            .transferGroup(getGroup(), requireActivity())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun dissolveGroup() {
        UiGroupHelper
            .deleteGroup(getGroup(), requireActivity())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun confirmDeleteChat() {
        RxDialogs.Builder(this)
            .setTitle(getString(R.string.delete_chat_title))
            .setMessage(getString(R.string.delete_chat_message))
            .setPositiveText(getString(R.string.delete))
            .setNegativeText(getString(R.string.cancel))
            .build()
            .show()
            .filter { it }
            .doOnNext {
                CallLogRelationQuery.deleteConversation(requireContext(), getGroup().groupId)
            }
            .doOnNext {
                closeFragment(true)
            }
            .subscribe()
    }

    private fun confirmLeaveGroup() {
        RxDialogs.Builder(this)
            .setMessage(getString(R.string.leave_group_message))
            .setPositiveText(getString(R.string.leave_group))
            .setNegativeText(getString(R.string.cancel))
            .build()
            .show()
            .filter { it }
            .flatMap {
                // Whatever leaveGroup emits is passed straight to cancelCall. Errors show a toast
                // and are swallowed.
                GroupManager.leaveGroup(getGroup())
            }
            .doOnNext {
                NotificationDispatcher.cancelCall(requireContext(), it)
            }
            .doOnError {
                ToastUtils.showToast(context, R.string.leave_group_failed)
            }
            .onErrorResumeNext(Observable.empty())
            .subscribe()
    }

    private fun inviteFriends() {
        // Each item emitted by the contacts permission request starts the add-members flow in
        // loadPersons.
        RxPermissions
            .requestContacts(requireActivity())
            .flatMap {
                loadPersons(false)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun inviteGroupMembers() {
        // Follows the same permission-then-add-members path as inviteFriends.
        RxPermissions
            .requestContacts(requireActivity())
            .flatMap {
                loadPersons(true)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun loadPersons(exists: Boolean): Observable<*> {
        // Every item emitted by the add-members flow tries to finish the host, which happens only
        // in GroupInfoActivity.
        return UiGroupHelper
            .addGroupMembers(getGroup(), requireActivity())
            .doOnNext {
                closeFragment(isFunctional = false)
            }
    }

    private fun openChat() {
        // The chat is started with a Person built from the group's id and name, and then the host
        // is finished when it is a GroupInfoActivity.
        MessageActivity.start(context, Person.fromIds(null, getGroup().groupId, getGroup().groupName))
        closeFragment(isFunctional = false)
    }

    private fun shareCard() {
        // Hands the share button view and a Person built from the group's id and name to the share
        // helper.
        CardShareHelper.share(
            binding.shareCard,
            Person.fromIds(null, getGroup().groupId, getGroup().groupName)
        )
    }

    /**
     * Builds the sheet's rows, where each id doubles as the action key in showMore. An owner with
     * the delete-chat flag gets ids 1, 2, 3, 4 and 5. Every row uses the theme's primary text
     * colour.
     */
    private fun buildMoreItems(): ArrayList<MoreData> {
        val items = ArrayList<MoreData>()
        val colorPrimaryText = ColorUtils2.getAttrColor(context, android.R.attr.textColorPrimary)
        items.add(MoreData(1, R.string.group_settings, colorPrimaryText))
        if (getGroup().isOwner) {
            items.add(MoreData(2, R.string.manage_group, colorPrimaryText))
        }
        items.add(MoreData(3, R.string.member_info, colorPrimaryText))
        if (requireArguments().getBoolean("arg_show_delete_chat", false)) {
            items.add(MoreData(4, R.string.delete_chat, colorPrimaryText))
        }
        items.add(MoreData(5, R.string.leave_group, colorPrimaryText))
        return items
    }

    override fun isEmbedded(): Boolean {
        return true
    }

    override fun getPageName(): String {
        return "groupInfo"
    }

    /**
     * An inner class so it can call buildMoreItems, which reads the fragment's group and
     * arguments. Its rows are built once per adapter, which means once per opening of the sheet.
     */
    inner class MoreAdapter : BaseQuickAdapter<MoreData, BaseViewHolder>(
        R.layout.item_more,
        buildMoreItems()
    ) {
        override fun convert(helper: BaseViewHolder, item: MoreData) = bindItem(helper, item)

        private fun bindItem(helper: BaseViewHolder, item: MoreData) {
            helper
                .setText(R.id.tv_title, mContext.getString(item.titleRes))
                .setTextColor(R.id.tv_title, item.color)
        }
    }

    /**
     * id selects the action in showMore, titleRes is a string resource, and color is a resolved
     * colour value.
     */
    class MoreData(val id: Int, val titleRes: Int, val color: Int)

    /**
     * Every property notifies its BR id on each assignment, including one that stores an equal
     * value. memberCount and owner read the group only when it is valid, otherwise they start at 0
     * and false.
     */
    class ObservableGroup(group: ServerGroup) : BaseObservable() {
        @get:Bindable
        var name: String by Delegates.observable(group.groupName) { _, _, _ ->
            notifyPropertyChanged(BR.name)
        }
        @get:Bindable
        var memberCount: Int by Delegates.observable(if (group.isValid) group.members.size else 0) { _, _, _ ->
            notifyPropertyChanged(BR.memberCount)
        }

        @get:Bindable
        var owner: Boolean by Delegates.observable(if (group.isValid) group.isOwner else false) { _, _, _ ->
            notifyPropertyChanged(BR.owner)
        }

        /**
         * Holds the group itself; reassigning it notifies the binding so the avatar is redrawn.
         */
        @get:Bindable
        var avatar: ServerGroup by Delegates.observable(group) { _, _, _ ->
            notifyPropertyChanged(BR.avatar)
        }
    }

    /**
     * Discards the refresh flag and passes on the group captured in syncPermission.
     */
    private object ZipGroupSelector : BiFunction<Boolean, ServerGroup, ServerGroup> {
        override fun apply(t1: Boolean, t2: ServerGroup) = t2
    }

    private object OwnerCheckPredicate : Predicate<ServerGroup> {
        override fun test(t: ServerGroup) = isOwnedGroup(t)

        /**
         * A null owner makes `== true` false, so such groups never pass.
         */
        private fun isOwnedGroup(it: ServerGroup) =
            it.isPermissionUnset && it.owner?.isSelf == true
    }
}
