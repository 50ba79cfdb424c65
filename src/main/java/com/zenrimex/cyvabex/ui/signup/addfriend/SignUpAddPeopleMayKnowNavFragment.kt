/*
 * Shows a sign-up step that lists recommended contacts from Realm and lets the user open a
 * contact's info card, send a friend request, or share an invite when the contact has no valid
 * uid. The live Realm results back RecommendContactAdapter. Two paths switch the screen into a
 * "continue" state: a RecommendDataObserver on those results and a ContactSelectedEvent stream
 * from RxBus. That state hides the Skip menu, shows the continue button and adds a footer once.
 * The visibility of tvContinue then acts as the shared flag that picks analytics calls and page
 * names. Skip goes through checkContactsPermission, while Continue finishes with RESULT_OK.
 */
package com.zenrimex.cyvabex.ui.signup.addfriend

import com.zenrimex.cyvabex.snsshare.InviteSource
import com.zenrimex.cyvabex.Permissions
import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.R
import com.cyvabex.databinding.SignUpAddContactsBinding
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.dialog.LoadingDialog
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.RealmAdapterListener
import com.zenrimex.cyvabex.realm.RecommendContact
import com.zenrimex.cyvabex.realm.RecommendContactStorage
import com.zenrimex.cyvabex.realm.SearchRealm
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.friends.FriendRequestDialog
import com.zenrimex.cyvabex.ui.infocard.InfoActivity
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.cyvabex.ui.DisplayNames
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.realm.RealmResults

import java.util.concurrent.TimeUnit

/**
 * Navigation add friends fragment.
 */

class SignUpAddPeopleMayKnowNavFragment : BaseBindingFragment<SignUpAddContactsBinding>(R.layout.sign_up_add_contacts),
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Assigned in onViewCreated and read by RecommendDataObserver through the fragment, so it must
     * be set before any change listener fires.
     */
    private lateinit var recommendContacts: RealmResults<RecommendContact>
    private lateinit var adapter: RecommendContactAdapter

    override fun getPageName(): String
        = "signUpAddPeopleMayKnow"

    override fun isBackEnabled(): Boolean {
        return true
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables the Skip item. Both continue-state paths later call this with false, which
        // removes Skip from the toolbar.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.trackPageView(context)

        // Update views.
        binding.tvTitle.text = getString(R.string.sign_up_people_may_know_title)
        binding.tvSubTitle.text = getString(R.string.sign_up_people_may_know_subtitle, DisplayNames.getAppName(context))

        // The adapter wraps these same live results, so Realm updates change its data directly,
        // and the change listener below only handles notifications and the state switch.
        recommendContacts = RecommendContactStorage.queryPeopleYouMayKnow(realm)
        adapter = RecommendContactAdapter(recommendContacts).apply {
            setOnItemChildClickListener(this@SignUpAddPeopleMayKnowNavFragment)
            setOnItemClickListener(this@SignUpAddPeopleMayKnowNavFragment)
            // The observer reaches back into this fragment's recommendContacts and
            // showContinueButton, which is why it is removed again in onDestroyView.
            recommendContacts.addChangeListener(RecommendDataObserver(this, this, 0, this@SignUpAddPeopleMayKnowNavFragment))
        }.also { adapter ->
            adapter.bindToRecyclerView(binding.recyclerView)
        }

        // throttleFirst keeps only the first tap in any one-second window, so a double tap calls
        // setResultAndExit once. The subscription is disposed with the view.
        RxView.clicks(binding.tvContinue).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { Analytics.trackActionWithContinue(context, "continue") }
                .doOnNext { setResultAndExit() }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()

        // Refresh the selected contact and switch to the continue state.
        RxBus.getInstance().observeType(ContactSelectedEvent::class.java)
                .map { selectEvent -> recommendContacts.indexOfFirst { it.uid == selectEvent.uid } }
                .filter { it > -1 }
                .doOnNext {
                    // The map step turns the event's uid into a list position, or -1 when the uid
                    // is not in the current results; -1 is filtered out. For example, a uid found
                    // at the third row gives notifyItemChanged(2).
                    adapter.notifyItemChanged(it)
                    setHasOptionsMenu(false)
                    showContinueButton()
                }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
    }


    /**
     * Can be called many times, from both the event stream and the observer. Visibility is set
     * every time, but the analytics event and the footer happen only on the first call, because
     * footerLayoutCount becomes 1 after addFooterView.
     */
    private fun showContinueButton() {
        binding.tvContinue.visibility = View.VISIBLE
        if (adapter.footerLayoutCount == 0) {
            Analytics.trackContinueShown(context)
            adapter.addFooterView(View.inflate(context, R.layout.sign_up_people_may_know_footer, null))
        }
    }

    override fun onDestroyView() {
        // Removing the listener first stops later Realm changes from calling showContinueButton,
        // which reads binding, after the view is gone.
        recommendContacts.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null item for the position is skipped. Before the continue state, the person carries
        // current page "newSignupPeopleKnow" and previous page "newSecure.phone"; after it, both
        // are "newSignupPeopleKnow.continue".
        adapter.getItem(position)?.let {
            if (binding.tvContinue.visibility == View.VISIBLE)
                Analytics.trackActionWithContinue(context, "detail")
            else Analytics.trackAction(context, "detail")

            Person.fromChatMember(it as RecommendContact).setSource("Contacts.peopleKnow")
                    .setCurrentPage(if (binding.tvContinue.visibility == View.VISIBLE) "newSignupPeopleKnow.continue" else "newSignupPeopleKnow")
                    .setPreviousPage(if (binding.tvContinue.visibility != View.VISIBLE) "newSecure.phone" else "newSignupPeopleKnow.continue")
                    .let { person -> InfoActivity.startWithoutFriendFunctions(this, person) }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only tvAction is registered through addOnClickListener in the adapter, so it is the one
        // child id handled here.
        val recommendContact = adapter.getItem(position)
        when (view.id) {
            R.id.tvAction -> {
                if (binding.tvContinue.visibility == View.VISIBLE)
                    Analytics.trackActionWithContinue(context, "add")
                else Analytics.trackAction(context, "add")
                addContact(recommendContact as RecommendContact)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id 1 is the id matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.skip)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Returning true marks Skip as consumed; other ids go to the superclass.
            1 -> {
                Analytics.trackAction(context, "skip")
                checkContactsPermission()
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    private fun addContact(contact: RecommendContact) {
        // A valid uid sends a friend request: the loading dialog appears on subscribe and is
        // dismissed at the first emission. Otherwise the user is offered an invite through a share
        // dialog.
        if (contact.isUidValid) {
            Person.fromChatMember(contact).setSource("Contacts.peopleKnow")
                    .setCurrentPage(if (binding.tvContinue.visibility == View.VISIBLE) "newSignupPeopleKnow.continue" else "newSignupPeopleKnow")
                    .setPreviousPage(if (binding.tvContinue.visibility != View.VISIBLE) "newSecure.phone" else "newSignupPeopleKnow.continue")
                    .let { person ->
                        FriendRequestDialog.Builder(this).build().sendRequest(person, this@SignUpAddPeopleMayKnowNavFragment)
                                .doOnNext { LoadingDialog.dismiss(this) }
                                .compose(FriendRequestDialog.bind(this, person))
                                .doOnSubscribe { LoadingDialog.show(this) }
                                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
                    }
        } else {
            val title = getString(R.string.invite) + " " + contact.displayName
            val shareTexts = ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build()
            // The invite source carries the contact's uid as its content.
            val config = ShareParams.Builder(2, "addContactsButton", shareTexts).setSource(InviteSource.Builder().setContent(contact.uid).build()).build()
            // This chain is tied to the activity through RxDialog.bindTo rather than to the
            // fragment view. Each value the dialog emits is passed to UidLookup.
            RxDialog.Builder(this, title, config).build().show()
                    .compose(RxDialog.bindTo(requireActivity()))
                    .flatMap(UidLookup(contact)).subscribe()
        }
    }

    /**
     * Ignores the button index it receives and always queries SearchRealm with the contact's uid.
     */
    private class UidLookup(private val contact: RecommendContact) : Function<Int, ObservableSource<String>> {
        @Throws(Exception::class)
        override fun apply(it: Int): ObservableSource<String> {
            return SearchRealm.query(contact.uid)
        }
    }

    class RecommendDataObserver(
            private val adapter: RecommendContactAdapter,
            baseAdapter: BaseQuickAdapter<*, *>?,
            offset: Int,
            private val fragment: SignUpAddPeopleMayKnowNavFragment
    ) : RealmAdapterListener<RecommendContact>(baseAdapter, offset) {
        /**
         * After the base listener handles the change, every current result is scanned. One blocked
         * or invited contact is enough to enter the continue state.
         */
        override fun onDataChanged() {
            super.onDataChanged()

            // Once any recommended contact is blocked or invited, switch to the continue state.
            if (fragment.recommendContacts.any { it.isServerBlocked || InvitedUids.get().contains(it.uid) }) {
                fragment.setHasOptionsMenu(false)
                fragment.showContinueButton()
            }
        }
    }

    // Picks the next contacts step from the permission state and whether any local contact is invited.
    private fun checkContactsPermission() {
        // There are four outcomes. Without READ_CONTACTS it goes to actionContactsSignUp. With
        // permission and no stored contacts, the screen finishes. If no stored contact is invited,
        // it goes to actionContactsNew. If at least one is invited, it goes to
        // actionContactsSuccess.
        if (Permissions.hasPermission(requireContext(), "android.permission.READ_CONTACTS")) {
            val realmResults = realm.where(Contact::class.java).findAll()
            if (realmResults.isEmpty()) {
                setResultAndExit()
            } else {
                if (realmResults.none { it.isInvited }) {
                    navigate(R.id.actionContactsNew)
                } else {
                    navigate(R.id.actionContactsSuccess)
                }
            }
        } else {
            navigate(R.id.actionContactsSignUp)
        }
    }

    private fun setResultAndExit() {
        // No data intent is attached, so the caller receives only the result code.
        setResult(Activity.RESULT_OK, null)
        finish()
    }


    /**
     * The data passed in is the fragment's live RealmResults, so rows reflect Realm state when
     * they are bound.
     */
    class RecommendContactAdapter(data: MutableList<RecommendContact>) : BaseQuickAdapter<RecommendContact, BaseViewHolder>(R.layout.item_recommend_contact, data) {

        override fun convert(helper: BaseViewHolder, item: RecommendContact) {
            bindContact(helper, item)
        }

        protected fun bindContact(helper: BaseViewHolder, contact: RecommendContact) {
            // One color is used for both the stroke and the text of the action button: the theme
            // color for a valid uid, or colorInvite for a contact that can only be invited.
            val contentColor = if (contact.isUidValid) ColorUtils2.getAttrColor(mContext, R.attr.themeColor) else ContextCompat.getColor(mContext, R.color.colorInvite)
            ViewUtils.setStroke(helper.getView(R.id.tvAction), contentColor, 2f)
            (helper.getView<View>(R.id.avatar) as AvatarView).setFromRecommendContact(contact)
            // The action button shows only for contacts that are not blocked, not already friends
            // and not invited. tvStatus shows exactly when the action button is hidden. Its text
            // checks blocked first, then invited, and otherwise says added, which covers server
            // friends. A contact that is both blocked and invited shows "blocked".
            helper.setVisible(R.id.tvAction, !contact.isServerBlocked && !contact.isFriendOnServer && !InvitedUids.getAll().contains(contact.uid))
                    .setText(R.id.tvAction, if (contact.isUidValid) R.string.add else R.string.invite)
                    .setTextColor(R.id.tvAction, contentColor)
                    .setVisible(R.id.tvStatus, helper.getView<View>(R.id.tvAction).visibility != View.VISIBLE)
                    .setText(R.id.tvStatus, when {
                        contact.isServerBlocked -> R.string.blocked
                        InvitedUids.getAll().contains(contact.uid) -> R.string.invited
                        else -> R.string.added
                    })
                    .setText(R.id.tvName, contact.displayName)
                    .setGone(R.id.tvCyvaBexId, !contact.serverContact?.cyvabexId.isNullOrEmpty())
                    .setText(R.id.tvCyvaBexId, contact.serverContact?.cyvabexId)
                    .addOnClickListener(R.id.tvAction)
        }
    }

    companion object {
    }
}
