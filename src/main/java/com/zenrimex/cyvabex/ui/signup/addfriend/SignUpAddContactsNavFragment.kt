/*
 * Lists the user's registered contacts, excluding the user's own contact value and sorted by name.
 * From here the user can send friend requests, open a contact's info card, or leave the sign-up
 * flow. An async Realm query feeds ContactAdapter, and a change listener on those results picks
 * between the empty view, the skip menu and the continue footer. The tvContinue button's
 * visibility acts as shared state: once it is shown, analytics labels and page names switch to the
 * ".continue" variants. onViewCreated must assign contactList before onDestroyView removes its
 * listeners.
 */
package com.zenrimex.cyvabex.ui.signup.addfriend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.analytics.AnalyticsTracker
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.RealmAdapterListener
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.ui.friends.FriendRequestDialog
import com.zenrimex.cyvabex.ui.infocard.InfoActivity
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.R
import com.cyvabex.databinding.EmptyViewBinding
import com.cyvabex.databinding.SignUpAddContactsBinding

import io.realm.RealmResults
import io.realm.Sort

import java.util.concurrent.TimeUnit

class SignUpAddContactsNavFragment : BaseBindingFragment<SignUpAddContactsBinding>(R.layout.sign_up_add_contacts),
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {

    /**
     * Read from the "arg_mtc_user_type" argument, sent with every analytics call and forwarded to
     * the next step.
     */
    private var userType: String? = null
    private var previousPage: String? = null
    /**
     * Live results filled in asynchronously; onDestroyView relies on this having been assigned in
     * onViewCreated.
     */
    private lateinit var contactList: RealmResults<Contact>
    private lateinit var contactAdapter: ContactAdapter

    companion object {}

    override fun isNavEnabled(): Boolean = true

    override fun getPageName(): String = "signUpAddContacts"

    override fun isToolbarVisible(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The skip item starts visible; later calls with false remove it once a contact is added
        // or the list is empty.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if the fragment was created without an arguments bundle.
        userType = requireArguments().getString("arg_mtc_user_type")
        previousPage = AnalyticsTracker.getPreviousPage(pageName, userType)

        AnalyticsTracker.trackContactsShow(context, pageName, userType)

        // 获取最新的联系人列表
        contactList = realm.where(Contact::class.java)
            .notEqualTo("value", JTProfileManager.getInstance().getContactValue())
            .equalTo("registered", true)
            .sort("nameSortKey", Sort.ASCENDING)
            .findAllAsync()
        // findAllAsync returns results that are empty at first, so the change listener, not this
        // call, decides what the screen shows once data arrives.
        contactAdapter = ContactAdapter(contactList).apply {
            setOnItemChildClickListener(this@SignUpAddContactsNavFragment)
            setOnItemClickListener(this@SignUpAddContactsNavFragment)
            contactList.addChangeListener(
                object : RealmAdapterListener<Contact>(this@apply, 0) {

                    // When the position is 0 the empty view is used; any other position shows the
                    // footer only after the skip menu is already hidden.
                    override fun onItemChanged(position: Int) {
                        if (position == 0) {
                            setupEmptyView()
                        } else if (!hasOptionsMenu()) {
                            showContinueFooter()
                        }
                    }

                    // As soon as one contact is already a friend, the skip menu gives way to the continue footer
                    override fun onDataChanged() {
                        // Scans every loaded contact, so a single pending contact anywhere in the
                        // list is enough to switch modes.
                        val hasVerifiedContact = contactList.any { item -> item.isServerPending }
                        if (hasVerifiedContact) {
                            setHasOptionsMenu(false)
                            showContinueFooter()
                        }
                    }
                }
            )
            bindToRecyclerView(binding.recyclerView)
        }

        // throttleFirst drops any further taps within one second of an accepted tap, so
        // finishSignUp runs once per burst.
        RxView.clicks(binding.tvContinue)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { AnalyticsTracker.trackContinueClick(context, "continue") }
            .doOnNext { finishSignUp() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Each event's uid is looked up in the live results; an unknown uid gives -1 and is
        // dropped, while a uid found at index 3 refreshes row 3 so convert redraws its status.
        RxBus.getInstance().observeType(ContactSelectedEvent::class.java)
            .map { event -> contactList.indexOfFirst { item -> item.uid == event.uid } }
            .filter { it > -1 }
            .doOnNext { index ->
                contactAdapter.notifyItemChanged(index)
                setHasOptionsMenu(false)
                showContinueFooter()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onDestroyView() {
        // Listeners are detached before the view is torn down, so no change callback touches a
        // destroyed binding. The realm is released by the base fragment in onDestroy.
        contactList.removeAllChangeListeners()
        super.onDestroyView()
    }

    /**
     * The skip menu is removed on every call, but the empty view and its analytics event are only
     * set up once, because of the emptyViewCount check.
     */
    private fun setupEmptyView() {
        setHasOptionsMenu(false)
        if (contactAdapter.emptyViewCount != 0) return
        AnalyticsTracker.trackEmptyShow(context, pageName, userType)
        val emptyView = DataBindingUtil.inflate<EmptyViewBinding>(
            layoutInflater,
            R.layout.empty_view,
            null,
            false
        ).also {
            // The empty view's action ends sign-up directly instead of moving to the invite step.
            it.tvAction.setOnClickListener {
                AnalyticsTracker.trackEmptyActionClick(context, pageName, userType)
                finishSignUp()
            }
        }
        contactAdapter.emptyView = emptyView.root
    }

    /**
     * tvContinue is made visible on every call, but the footer is only added, and its show event
     * only tracked, the first time.
     */
    private fun showContinueFooter() {
        binding.tvContinue.visibility = View.VISIBLE
        if (contactAdapter.footerLayoutCount != 0) return
        AnalyticsTracker.trackContinueShow(context)
        val continueView = View.inflate(context, R.layout.sign_up_add_contacts_footer, null)
        contactAdapter.addFooterView(continueView)
    }

    /**
     * The tvContinue visibility picks both the analytics label and the page names passed to the
     * info card.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        adapter.getItem(position)?.let {
            if (binding.tvContinue.visibility == View.VISIBLE) {
                AnalyticsTracker.trackContinueClick(context, "detail")
            } else {
                AnalyticsTracker.trackContactsClick(context, pageName, userType, "detail")
            }
            InfoActivity.startWithoutFriendFunctions(
                this, Person.create(it as Contact).setSource("Contacts")
                    .setCurrentPage(
                        if (binding.tvContinue.visibility == View.VISIBLE) "newSignupContactsFriends.continue"
                        else "newSignupContactsFriends"
                    )
                    .setPreviousPage(if (binding.tvContinue.visibility != View.VISIBLE) previousPage else "newSignupContactsFriends.continue")
            )
        }
    }

    /**
     * Only clicks on tvAction are handled; convert registers that view with addOnClickListener.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        adapter.getItem(position)?.let {
            if (view.id == R.id.tvAction) {
                if (binding.tvContinue.visibility == View.VISIBLE) {
                    AnalyticsTracker.trackContinueClick(context, "add")
                } else {
                    AnalyticsTracker.trackContactsClick(context, pageName, userType, "add")
                }
                addFriend(it as Contact)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id 1 is the one onOptionsItemSelected matches.
        menu.add(
            Menu.NONE,
            1,
            Menu.NONE,
            R.string.skip
        )
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == 1) {
            AnalyticsTracker.trackContactsClick(context, pageName, userType, "skip")
            navigateToNextStep()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * The current and previous page names follow the same continue-mode rule as onItemClick.
     */
    private fun addFriend(contact: Contact) {
        val person =
            Person.create(contact).setSource("Contacts")
                .setCurrentPage(
                    if (binding.tvContinue.visibility == View.VISIBLE) "newSignupContactsFriends.continue"
                    else "newSignupContactsFriends"
                )
                .setPreviousPage(if (binding.tvContinue.visibility != View.VISIBLE) previousPage else "newSignupContactsFriends.continue")
        val createFragment = FriendRequestDialog.Builder(this)
            .build()
        // The loading dialog appears when the chain is subscribed and is dismissed on the first
        // emission; the subscription ends with the view.
        createFragment.sendRequest(person, this)
            .doOnNext { LoadingDialog.dismiss(this) }
            .compose(FriendRequestDialog.bind(this, person))
            .doOnSubscribe {
                LoadingDialog.show(this)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    // Without unregistered contacts there is nobody left to invite, so the sign-up ends here
    private fun navigateToNextStep() {
        // A synchronous query for unregistered contacts other than the user's own value.
        if (realm.where(Contact::class.java)
                .notEqualTo("value", JTProfileManager.getInstance().getContactValue())
                .equalTo("registered", false)
                .findAll()
                .isEmpty()
        ) {
            finishSignUp()
        } else {
            // userType is forwarded so the next screen can keep tagging analytics the same way.
            navigate(R.id.actionNext, bundleOf("arg_mtc_user_type" to userType))
        }
    }

    private fun finishSignUp() {
        // Reports success with no result data before the activity closes.
        setResult(Activity.RESULT_OK, null as Intent?)
        finish()
    }

    /**
     * Binds each contact row to a status label or an add button.
     */
    class ContactAdapter(data: List<Contact>) : BaseQuickAdapter<Contact, BaseViewHolder>(
        R.layout.item_sign_up_contact, data) {

        /**
         * The stroke is applied once per created holder, not per bind; fixed view types such as
         * the empty view or footer have no tvAction and are skipped.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            if (!isFixedViewType(viewType)) {
                val vAdd = holder.getView<View>(R.id.tvAction)
                ViewUtils.setStroke(vAdd, ColorUtils2.getColor(mContext, R.attr.accentColor), 2f)
            }
            return holder
        }

        override fun convert(helper: BaseViewHolder, item: Contact) {
            val itemAvatarView = helper.getView<View>(R.id.avatarView) as AvatarView

            itemAvatarView.setContact(item)
            val btnFriend: View = helper.getView(R.id.tvAction)
            // The add button is shown only when the contact is not pending, not blocked and not in
            // the invited set.
            val notFriend = !item.isServerPending && !item.isServerBlocked && !InvitedUids.get().contains(item.uid) // 不是好友就显示
            // setVisible hides tvAction without removing it, so tvStatus reads that result and
            // shows exactly when the button is hidden. The text checks pending first, so a contact
            // that is both pending and invited shows "added".
            helper.setVisible(R.id.tvAction, notFriend).setVisible(R.id.tvStatus, btnFriend.visibility != View.VISIBLE)
                .setText(
                    R.id.tvStatus, when {
                        item.isServerPending -> R.string.added
                        InvitedUids.get().contains(item.uid) -> R.string.invited
                        else -> R.string.blocked
                    }
                )
            // The subtitle shows the server friend's display name when the server nickname differs
            // from the contact name, and otherwise the contact's value.
            val displayName = {
                helper.setText(R.id.tvName, item.name)
                helper.setText(R.id.tvSubtitle, if (item.serverNickname != item.name) item.serverFriend.displayName else item.value)
                    .addOnClickListener(R.id.tvAction)
            }

            displayName()
        }
    }
}
