/*
 * Shows the phone contacts stored in Realm, lets the user filter them, and offers per contact
 * either a friend request or an invitation share. In onCreate the adapter is built and, if the
 * contacts permission is granted, ContactSync runs behind a refresh spinner. When it finishes, a
 * ContactRefreshEvent arrives over EventBus and onContactRefreshComplete reveals the search action
 * and loads the full list. Each search swaps the live RealmResults and moves the change listener
 * onto them. Without the permission, a data-bound empty view offers a dialog that requests it and
 * then starts the same sync.
 */
package com.zenrimex.cyvabex.ui.addfriend

import com.cyvabex.ui.UiUtils
import com.zenrimex.cyvabex.Permissions
import android.Manifest
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.BR
import com.cyvabex.R
import com.cyvabex.databinding.EmptyViewBinding
import com.cyvabex.databinding.FindFriendsActivityBinding
import com.zenrimex.cyvabex.account.AccountSession
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.callbacks.TrackHelper
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.contact.ContactRefreshEvent
import com.zenrimex.cyvabex.contact.ContactSync
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.RealmAdapterListener
import com.zenrimex.cyvabex.realm.SearchRealm
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.friends.FriendRequestDialog
import com.zenrimex.cyvabex.ui.infocard.InfoActivity
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DensityUtils
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils
import com.zenrimex.cyvabex.utils.RxPermissions
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.cyvabex.view.AvatarView
import io.realm.Case
import io.realm.RealmResults
import io.realm.Sort
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is itself the listener for the SearchView and for the adapter's row and child
 * clicks, so it passes itself to each.
 */
class FindContactsActivity : BaseActivityKt<FindFriendsActivityBinding>(),
    SearchView.OnCloseListener,
    SearchView.OnQueryTextListener,
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {

    override fun getLayoutId(): Int =
        R.layout.find_friends_activity
    override fun getPageName(): String =
        "FindContactsActivity"
    val listName: String
        get() = "contactList"
    override fun getToolbarTitle(): String =
        ""
    override fun isHomeUpEnabled(): Boolean =
        true

    /**
     * Assigned in onCreate; performSearch and updateEmptyState rely on it already being set.
     */
    private lateinit var adapter: FindContactResultAdapter
    /**
     * Live query currently shown; null until the first performSearch and replaced on every search.
     */
    private var contactResults: RealmResults<Contact>? = null

    /**
     * Created once in onCreate and re-attached to each new RealmResults by registerRealmListener.
     */
    private lateinit var realmListener: RealmAdapterListener<Contact>
    /**
     * Set when the permission request returns -2; onResume consumes it once.
     */
    private var needsRefresh = false

    /**
     * Keeps the search action hidden until the first sync completes; read by onPrepareOptionsMenu.
     */
    private var searchItemVisible = false
    /**
     * A single instance bound into the empty view, so changing its state updates that view without
     * inflating it again.
     */
    private var emptyState = EmptyState()
    /**
     * Last query; empty means the unfiltered list, which the Realm listener checks.
     */
    private var searchKeyword: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrackHelper.trackPage(this, trackFromPath)
        // Unregistered in onDestroy; must be registered before a sync started below can report
        // completion.
        EventBus.getDefault().register(this)
        with(binding.recyclerView) {
            adapter = FindContactResultAdapter().apply {
                // Inside with(recyclerView) a bare adapter is the RecyclerView's property, so the
                // activity's field is set through the qualified this.
                this@FindContactsActivity.adapter = this
                setOnItemChildClickListener(this@FindContactsActivity)
                onItemClickListener = this@FindContactsActivity
                realmListener = object : RealmAdapterListener<Contact>(this, 0) {
                    override fun onItemChanged(position: Int) {
                        // Recomputes the empty view only for a change at position 0 while no
                        // search filters the list.
                        if (position == 0 && searchKeyword.isEmpty()) {
                            updateEmptyState()
                        }
                    }
                }
            }
        }

        // With the permission, the spinner runs until onContactRefreshComplete; without it, the
        // empty view resolves to the unlogin or no-permission state.
        if (Permissions.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            binding.refreshLayout.isRefreshing = true
            ContactSync.sync(this)
        } else {
            updateEmptyState()
        }
    }

    private fun registerRealmListener() {
        // Precondition: contactResults has just been assigned by performSearch.
        contactResults!!.addChangeListener(realmListener)
    }

    private fun removeRealmListener() {
        // Drops every listener on the old results; it has to run before contactResults is
        // replaced, or the old query keeps notifying the adapter.
        contactResults?.removeAllChangeListeners()
    }

    /**
     * Both branches sort by registered descending, then nameSortKey ascending. For query "an",
     * "Ann" matches name or nameSortKey case-insensitively, while value uses Realm's default
     * case-sensitive match.
     */
    private fun performSearch(query: String = "") {
        searchKeyword = query
        removeRealmListener()
        val searching = query.isNotEmpty()
        contactResults = if (!searching) {
            realm.where(Contact::class.java)
                .sort(arrayOf("registered", "nameSortKey"), arrayOf(Sort.DESCENDING, Sort.ASCENDING))
                .findAll()
        } else {
            realm.where(Contact::class.java)
                .contains("name", searchKeyword, Case.INSENSITIVE)
                .or()
                .contains("nameSortKey", searchKeyword, Case.INSENSITIVE)
                .or()
                .contains("value", searchKeyword)
                .sort(arrayOf("registered", "nameSortKey"), arrayOf(Sort.DESCENDING, Sort.ASCENDING))
                .findAll()
        }
        // Only an empty unfiltered list updates the empty view; a search with no hits shows a
        // blank list because isUseEmpty(false) follows.
        if (!searching && contactResults!!.isEmpty()) {
            updateEmptyState()
        }
        adapter.isUseEmpty(!searching)
        adapter.setNewData(contactResults)
        // Attached after setNewData so the listener watches the results the adapter now holds.
        registerRealmListener()
    }

    /**
     * Granted permission gives ES_EMPTY; otherwise a signed-out user gets ES_UNLOGIN and a
     * signed-in one ES_NOPERMISSION, so sign-in is checked only when the permission is missing.
     */
    private fun updateEmptyState() {
        with(emptyState) {
            state = if (Permissions.hasPermission(
                    this@FindContactsActivity,
                    Manifest.permission.READ_CONTACTS
                )
            ) ES_EMPTY else {
                if (!AccountSession.isSignedIn()) ES_UNLOGIN else ES_NOPERMISSION
            }
        }
        // The empty view is inflated once; later calls only change emptyState, which the binding
        // propagates.
        if (adapter.emptyViewCount == 0) {
            with(
                DataBindingUtil.inflate<EmptyViewBinding>(
                    layoutInflater,
                    R.layout.empty_view,
                    null,
                    false
                )
            ) {
                this.emptyState = this@FindContactsActivity.emptyState
                // The action button opens the permission dialog whatever state is shown.
                emptyAction.setOnClickListener { showPermissionDialog() }
                adapter.setEmptyView(root)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so the re-sync is attempted once even if the permission is
        // still denied.
        if (needsRefresh) {
            needsRefresh = false
            if (Permissions.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                // Hides the empty view while the sync runs, as showPermissionDialog does.
                adapter.isUseEmpty(false)
                binding.refreshLayout.isRefreshing = true
                ContactSync.sync(this)
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Detaches the Realm listener before super.onDestroy.
        removeRealmListener()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.find_contacts, menu)
        with(binding.toolbar) {
            // Saved so collapsing the search restores it; expanding sets it to 0 to give the field
            // the full toolbar width.
            val contentInsetStart = contentInsetStartWithNavigation
            with(menu.findItem(R.id.action_search)) {
                setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        contentInsetStartWithNavigation = 0
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        contentInsetStartWithNavigation = contentInsetStart
                        return true
                    }
                })
                with(actionView as SearchView) {
                    setOnQueryTextListener(this@FindContactsActivity)
                    setOnCloseListener(this@FindContactsActivity)
                    queryHint = resources.getString(R.string.search_hint)
                    // The !! throws if the SearchView has no search_plate child.
                    ViewCompat.setBackground(findViewById<View>(R.id.search_plate)!!, null)
                    // The query text field sits three layouts deep inside the SearchView
                    with((((getChildAt(0) as LinearLayout).getChildAt(2) as LinearLayout).getChildAt(1) as LinearLayout).getChildAt(0) as AutoCompleteTextView) {
                        setHintTextColor(ContextCompat.getColor(this@FindContactsActivity, R.color.search_hint_text))
                        setTextColor(ContextCompat.getColor(this@FindContactsActivity, R.color.search_text))
                        setHint(R.string.search_hint)
                        if (LayoutDirectionUtils.isRtl()) {
                            // In right-to-left layouts the text starts at the view's start edge.
                            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                        }
                    }
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // invalidateOptionsMenu in onContactRefreshComplete re-runs this after searchItemVisible
        // changes.
        UiUtils.setMenuItemVisible(menu, R.id.action_search, searchItemVisible)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val contact = adapter.getItem(position) as Contact
        // Tags the profile with the "Contacts" source before opening InfoActivity.
        val person: Person = Person.create(contact).setSource("Contacts")
        InfoActivity.start(this, person)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only tvAction is handled; other child ids, tvSection included, fall through.
        when (view.id) {
            R.id.tvAction -> {
                val contact: Contact = adapter.getItem(position) as Contact
                // Contacts with isInvited get a friend request (the "add" label); the rest get an
                // invitation share.
                if (contact.isInvited) {
                    sendFriendRequest(contact)
                } else {
                    shareInvitation(contact)
                }
            }
        }
    }

    /**
     * Returns false so the SearchView's default handling applies; filtering already happens on
     * each change.
     */
    override fun onQueryTextSubmit(query: String): Boolean = false

    override fun onQueryTextChange(newText: String): Boolean {
        // Every text change re-queries Realm and replaces the adapter data.
        performSearch(newText)
        return false
    }

    override fun onClose(): Boolean {
        // Closing restores the full list; false leaves the SearchView's own close handling in
        // place.
        performSearch()
        return false
    }

    /**
     * Delivered on the main thread; it also discards any active search keyword by reloading the
     * unfiltered list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactRefreshComplete(event: ContactRefreshEvent) {
        binding.refreshLayout.isRefreshing = false
        searchItemVisible = true
        performSearch()
        invalidateOptionsMenu()
    }

    private fun showPermissionDialog() {
        // Only the positive button continues. A result <= -1 sets ES_NOPERMISSION and -2 also sets
        // needsRefresh; only 0 clears the list and syncs. Example: -2 shows no-permission now, and
        // the next onResume syncs if the permission has been granted by then.
        RxDialogs.Builder(this)
            .setTitle(getString(R.string.permission_rationale, getString(R.string.contacts_permission)))
            .setPositiveText(getString(R.string.allow))
            .setNegativeText(getString(R.string.not_now))
            .build()
            .show()
            .filter { it }
            .flatMap { RxPermissions.requestContacts(this) }
            .doOnNext { if (!AccountSession.isSignedIn()) AccountSession.ensureSession() }
            .doOnNext { if (it <= -1) emptyState.state = ES_NOPERMISSION }
            .doOnNext { if (it == -2) needsRefresh = true }
            .filter { it == 0 }
            .doOnNext { adapter.isUseEmpty(false) }
            .doOnNext { adapter.setNewData(null) }
            .doOnNext { binding.refreshLayout.isRefreshing = true }
            .doOnNext { ContactSync.sync(this@FindContactsActivity) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe()
    }

    private fun sendFriendRequest(contact: Contact) {
        // The loading dialog appears on subscribe and closes at the first emission, before
        // FriendRequestDialog.bind handles it.
        val person: Person = Person.create(contact).setSource("Contacts")
        val dialog = FriendRequestDialog.Builder(this).build()
        dialog.sendRequest(person, this)
            .doOnNext { LoadingDialog.dismiss(this) }
            .compose(FriendRequestDialog.bind(this, person))
            .doOnSubscribe {
                LoadingDialog.show(this@FindContactsActivity)
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe()
    }

    private fun shareInvitation(contact: Contact) {
        // Dialog title is the invite string, a space, then the contact name; the share title uses
        // contact.value.
        val invite: String = getString(R.string.invite) +
                " " +
                contact.name
        val texts = ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText())
            .build()
        val config = ShareParams.Builder(
            2,
            "addContactsButton", texts
        )
            .setTitle(contact.value)
            .build()
        // After the share dialog emits, SearchRealm.search runs on contact.value; the chain ends
        // with the dialog through RxDialog.bindTo.
        RxDialog.Builder(this, invite, config)
            .build()
            .show()
            .compose(RxDialog.bindTo(this))
            .flatMap { SearchRealm.search(contact.value) }
            .subscribe()
    }

    /**
     * Observable for the empty view; the setter fires BR.state so the bound layout re-renders. It
     * starts as ES_UNLOGIN.
     */
    class EmptyState : BaseObservable() {
        @Bindable
        var state = ES_UNLOGIN
            set(state) {
                field = state
                notifyPropertyChanged(BR.state)
            }
    }

    /**
     * Rows are bound from item_find_contact; the header is decided by comparing each contact with
     * the one above.
     */
    class FindContactResultAdapter : BaseQuickAdapter<Contact, BaseViewHolder>(R.layout.item_find_contact) {

        override fun convert(helper: BaseViewHolder, contact: Contact) {
            val invited = contact.isInvited
            // A section header is shown on the first item and where the group changes
            if (helper.adapterPosition == 0) {
                // The first row always shows a header, chosen by its own isInvited, with no top
                // margin.
                helper.setText(R.id.tvSection, if (invited) R.string.registered_contacts else R.string.invite_contacts)
                    .setGone(R.id.tvSection, true)
                val view = helper.getView<TextView>(R.id.tvSection)
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = DensityUtils.dpToPx(mContext, 0f)
                view.layoutParams = params
            } else if (invited == getItem(helper.adapterPosition - 1)!!.isInvited) {
                helper.setGone(R.id.tvSection, false)
            } else {
                // On a group change the header always reads invite_contacts and gets a 20dp top
                // margin.
                helper.setText(R.id.tvSection, R.string.invite_contacts).setGone(R.id.tvSection, true)
                val view = helper.getView<TextView>(R.id.tvSection)
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = DensityUtils.dpToPx(mContext, 20f)
                view.layoutParams = params
            }
            // Invited contacts use the theme's actionColor attribute, the others the invite_action
            // color; it drives both stroke and text.
            val actionColor = if (invited) {
                ColorUtils2.getAttrColor(mContext, R.attr.actionColor)
            } else {
                ContextCompat.getColor(mContext, R.color.invite_action)
            }
            ViewUtils.setStroke(helper.getView<View>(R.id.tvAction), actionColor, 2f)
            (helper.getView<View>(R.id.avatar) as AvatarView).setContact(contact)
            // The action is hidden for the user's own contact and for invited contacts pending on
            // the server. tvStatus reads tvAction's visibility just set above, so the order
            // matters. Example: isMe with no pending gives a hidden action and the "me" status.
            helper.setVisible(R.id.tvAction, !contact.isMe && (!contact.isInvited || !contact.isServerPending))
                .setText(R.id.tvAction, if (contact.isInvited) R.string.add else R.string.invite)
                .setTextColor(R.id.tvAction, actionColor)
                .setVisible(R.id.tvStatus, helper.getView<View>(R.id.tvAction).visibility != View.VISIBLE)
                .setText(R.id.tvStatus, if (contact.isServerPending) R.string.added else R.string.me)
                .setText(R.id.tvName, contact.name)
                .setText(
                    R.id.tvDesc,
                    if (!contact.serverNickname.isNullOrBlank() && contact.serverNickname != contact.name) contact.serverNickname else contact.value
                )
                .addOnClickListener(R.id.tvAction)
                .addOnClickListener(R.id.tvSection)
        }
    }

    /**
     * Values held in EmptyState.state and read by the bound empty view.
     */
    companion object {
        private const val ES_EMPTY = 0
        private const val ES_NOPERMISSION = 1
        private const val ES_UNLOGIN = 2
    }
}
