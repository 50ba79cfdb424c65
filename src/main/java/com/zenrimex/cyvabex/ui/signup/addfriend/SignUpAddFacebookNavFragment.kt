/*
 * Shows the people whose uids arrive in the "arg_uid_list" argument and lets the user open their
 * info page, send them friend requests, then continue or skip this sign-up step. The data comes
 * from one live Realm query, set up in onViewCreated. The adapter displays it, and a change
 * listener watches it. That listener, and an RxBus stream of ContactSelectedEvent, both call
 * revealContinue, which swaps the skip menu for the continue button. The lateinit fields are set
 * in onViewCreated and must not be read before it. onDestroyView detaches the Realm listeners
 * before the view goes away.
 */
package com.zenrimex.cyvabex.ui.signup.addfriend

import com.zenrimex.cyvabex.Permissions
import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.RealmAdapterListener
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.ui.friends.FriendRequestDialog
import com.zenrimex.cyvabex.ui.infocard.InfoActivity
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.R
import com.cyvabex.databinding.SignUpAddContactsBinding
import com.cyvabex.ui.DisplayNames
import io.reactivex.functions.Predicate
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import java.util.concurrent.TimeUnit

class SignUpAddFacebookNavFragment : BaseBindingFragment<SignUpAddContactsBinding>(R.layout.sign_up_add_contacts),
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {
    private lateinit var uidList: Array<String>
    private lateinit var facebookFriendAdapter: FacebookFriendAdapter
    /**
     * Live results shared by the adapter, both change listeners, the RxBus lookup and
     * onDestroyView, so row changes reach the list without running the query again.
     */
    private lateinit var serverFriendResults: RealmResults<ServerFriend>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables the skip item; it is turned off again once any row is pending or selected.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackPageShown(context)

        binding.tvSubTitle.text = getString(R.string.sign_up_you_facebook_friend_using_cyvabex, DisplayNames.getAppName(context))
        // The !! throws if the argument is missing, so the caller must always supply the array.
        uidList = requireArguments().getStringArray("arg_uid_list")!!
        binding.recyclerView.let {
            facebookFriendAdapter = FacebookFriendAdapter().apply {
                onItemChildClickListener = this@SignUpAddFacebookNavFragment
                onItemClickListener = this@SignUpAddFacebookNavFragment
            }
            it.adapter = facebookFriendAdapter
            // The `in` filter keeps only ServerFriend rows whose uid is in uidList, so the list
            // shows these people and nobody else.
            serverFriendResults = realm.where(ServerFriend::class.java)
                .`in`("uid", uidList).findAll().apply {
                    addChangeListener(ServerFriendChangeListener(this, this@SignUpAddFacebookNavFragment))
                    addChangeListener(RealmAdapterListener(facebookFriendAdapter, 0))
                }
            facebookFriendAdapter.setNewData(serverFriendResults)
        }

        // throttleFirst lets only the first tap in each 1000 ms window through, so a double tap
        // cannot finish the step twice.
        RxView.clicks(binding.tvContinue).throttleFirst(1000, TimeUnit.MILLISECONDS).doOnNext {
            Analytics.trackContinueStateClick(context, "continue")
        }.doOnNext {
            completeWithResult()
        }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()

        // Turns the event's uid into a row index. For example, a uid in the third row gives 2, and
        // notifyItemChanged(2) rebinds it. An unknown uid gives -1, which the predicate drops.
        RxBus.getInstance().observeType(ContactSelectedEvent::class.java).map {
            serverFriendResults.indexOfFirst { friend -> friend.uid == it.uid }
        }.filter(FoundPositionPredicate)
            .doOnNext {
                facebookFriendAdapter.notifyItemChanged(it)
                setHasOptionsMenu(false)
                revealContinue()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * This can run many times, from the change listener and the event stream. The footer-count
     * check means the footer is added, and the analytics event sent, only the first time.
     */
    private fun revealContinue() {
        binding.tvContinue.visibility = View.VISIBLE

        if (facebookFriendAdapter.footerLayoutCount == 0) {
            Analytics.trackContinueShown(context)
            facebookFriendAdapter.addFooterView(View.inflate(context, R.layout.footer_sign_up, null))
        }
    }

    override fun onDestroyView() {
        // The Realm results outlive the view, so their listeners are removed before the binding is
        // torn down. Otherwise revealContinue could touch a destroyed view.
        serverFriendResults.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // getItem returns null for a position with no data row; nothing happens then.
        val item = adapter.getItem(position) ?: return

        if (binding.tvContinue.visibility == View.VISIBLE) {
            Analytics.trackContinueStateClick(context, "detail")
        } else {
            Analytics.trackClick(context, "detail")
        }

        // The page and source labels depend on whether continue is already showing; addFriend
        // builds the same labels.
        val person = Person.create(item as ServerFriend)
            .setPlatform("Facebook").setCurrentPage(
                if (binding.tvContinue.visibility == View.VISIBLE) "newSignupFacebookFriends.continue" else "newSignupFacebookFriends"
            )
            .setSource(
                if (binding.tvContinue.visibility == View.VISIBLE) "newSignupFacebookFriends.continue" else "newSecure.facebook"
            )
        InfoActivity.startWithoutFriendFunctions(this, person)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) ?: return
        // Only tv_friend_action is registered as a clickable child in bindFriend, but the id is
        // still checked.
        if (view.id == R.id.tv_friend_action) {

            if (binding.tvContinue.visibility == View.VISIBLE) {
                Analytics.trackContinueStateClick(context, "add")
            } else {
                Analytics.trackClick(context, "add")
            }
            addFriend(item as ServerFriend)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id 1 is the one onOptionsItemSelected matches for skip.
        menu.add(0, 1, 0, R.string.skip).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                Analytics.trackClick(context, "skip")
                // Skipping does not end the step directly. The contacts check below picks the next
                // screen.
                checkContactsPermission()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun addFriend(serverFriend: ServerFriend) {
        val person = Person.create(serverFriend)
            .setPlatform("Facebook")
            .setCurrentPage(
                if (binding.tvContinue.visibility == View.VISIBLE) "newSignupFacebookFriends.continue" else "newSignupFacebookFriends"
            )
            .setSource(
                if (binding.tvContinue.visibility == View.VISIBLE) "newSignupFacebookFriends.continue" else "newSecure.facebook"
            )

        // doOnSubscribe shows the loading dialog when the request starts, and the first emitted
        // item dismisses it. The stream is disposed when the view is destroyed.
        FriendRequestDialog.Builder(this).build().sendRequest(person, this)
            .doOnNext {
                LoadingDialog.dismiss(this)
            }
            .compose(FriendRequestDialog.bind(this, person))
            .doOnSubscribe {
                LoadingDialog.show(this)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Without READ_CONTACTS, the permission screen is opened. With it, the stored contacts decide.
     * Zero contacts ends the step with RESULT_OK. If no contact has isInvited set, the uninvited
     * screen opens; if at least one has it, the invite screen opens.
     */
    private fun checkContactsPermission() {
        if (Permissions.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
            val contacts = realm.where(Contact::class.java).findAll()
            if (contacts.isEmpty()) {
                completeWithResult()
            } else {
                if (contacts.none { it.isInvited }) {
                    navigate(R.id.action_uninvited_contacts)
                } else {
                    navigate(R.id.action_invite_contacts)
                }
            }
        } else {
            navigate(R.id.action_request_contact_permissions)
        }
    }

    /**
     * Used both by continue and by skip when there are no contacts. It returns RESULT_OK with no
     * data.
     */
    private fun completeWithResult() {
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    /**
     * Holds the results it is registered on. The change set is ignored, and every change rescans
     * all rows.
     */
    private class ServerFriendChangeListener(
        private val results: RealmResults<ServerFriend>,
        private val fragment: SignUpAddFacebookNavFragment
    ) : OrderedRealmCollectionChangeListener<RealmResults<ServerFriend>> {
        override fun onChange(results: RealmResults<ServerFriend>, changeSet: OrderedCollectionChangeSet?) {
            update(results, changeSet)
        }

        private fun update(results: RealmResults<ServerFriend>, changeSet: OrderedCollectionChangeSet?) {
            // As soon as any listed person has a pending request, skip is hidden and continue is
            // shown.
            if (this.results.any { it.isPending }) {
                fragment.setHasOptionsMenu(false)
                fragment.revealContinue()
            }
        }
    }

    /**
     * indexOfFirst returns -1 when nothing matches, so only real row positions pass.
     */
    private object FoundPositionPredicate : Predicate<Int> {
        override fun test(t: Int): Boolean {
            return t > -1
        }
    }

    override fun isBackEnabled() = true

    override fun isToolbarVisible() = true

    override fun getPageName() = "signUpAddFacebook"

    class FacebookFriendAdapter : BaseQuickAdapter<ServerFriend, BaseViewHolder>(R.layout.server_friend_item) {

        override fun convert(helper: BaseViewHolder, item: ServerFriend) {
            bindFriend(helper, item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val helper = super.onCreateViewHolder(parent, viewType)
            // In BaseQuickAdapter, fixed view types are the header, footer, loading and empty
            // views. They have no tv_friend_action, so the stroke is applied only to friend rows.
            if (!isFixedViewType(viewType)) {
                val view = helper.getView<View>(R.id.tv_friend_action)
                ViewUtils.setStroke(view, ColorUtils2.getAttrColor(mContext, R.attr.contentPrimary), 2f)
            }
            return helper
        }

        protected fun bindFriend(helper: BaseViewHolder, serverFriend: ServerFriend) {
            val avatar = helper.getView<AvatarView>(R.id.ivAvatar)
            avatar.bind(serverFriend)
            // The add button shows only if the person is not pending, not blocked and not in
            // InvitedUids. The status text shows whenever the button is hidden. It reads the
            // button's visibility right after the first call sets it, so the chain order matters.
            // Status text picks pending first, then invited, else R.string.add. A blocked,
            // uninvited person therefore shows the add text as status.
            helper.setVisible(R.id.tv_friend_action, !serverFriend.isPending && !serverFriend.isBlockedRelation && !InvitedUids.getUids().contains(serverFriend.uid))
                .setText(R.id.tv_friend_action, R.string.add_this_friend)
                .setVisible(R.id.tv_friend_status, helper.getView<View>(R.id.tv_friend_action).visibility != View.VISIBLE)
                .setText(
                    R.id.tv_friend_status,
                    if (serverFriend.isPending) R.string.friend_status_add_pending else if (InvitedUids.getUids().contains(serverFriend.uid)) R.string.friend_status_invited else R.string.add
                )
                .setText(R.id.tvName, serverFriend.displayName)
                .setGone(R.id.status, false)
                .addOnClickListener(R.id.tv_friend_action)
        }
    }
}
