/*
 * Shows the sign-up step where the user can invite contacts who are not yet registered. A live
 * Realm query feeds ContactAdapter; it excludes the user's own contact value and is sorted by
 * nameSortKey. A change listener keeps the list updated and, once any listed contact is blocked,
 * hides Skip and reveals the continue button and a list footer. Tapping a row opens the contact's
 * info screen, and tapping its invite button opens a share dialog. Continue and Skip both end
 * sign-up with RESULT_OK. The change listener is added in onViewCreated and removed in
 * onDestroyView.
 */
package com.zenrimex.cyvabex.ui.signup.addfriend

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.dialog.rx.RxDialog
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.RealmAdapterListener
import com.zenrimex.cyvabex.realm.SearchRealm
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.snsshare.ShareMessage
import com.zenrimex.cyvabex.snsshare.ShareParams
import com.zenrimex.cyvabex.ui.infocard.InfoActivity
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.R
import com.cyvabex.databinding.SignUpAddContactsBinding
import io.realm.RealmResults
import io.realm.Sort
import java.util.concurrent.TimeUnit

class SignUpInviteContactsNavFragment : BaseBindingFragment<SignUpAddContactsBinding>(R.layout.fragment_sign_up_invite_contacts),
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Binds live Contact rows. The invite button is styled once per view holder when it is
     * created, while name and value are bound per item in convert.
     */
    class ContactAdapter(data: MutableList<Contact>) :
            BaseQuickAdapter<Contact, BaseViewHolder>(R.layout.item_sign_up_invite_contact, data) {
        override fun convert(helper: BaseViewHolder, item: Contact) {
            bindContact(helper, item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val baseViewHolder = super.onCreateViewHolder(parent, viewType)
            // Fixed view types are the adapter's header, footer, empty and loading rows, which
            // have no tv_invite, so only contact rows are styled.
            if (!isFixedViewType(viewType)) {
                val tvInvite = baseViewHolder.getView<TextView>(R.id.tv_invite)
                ViewUtils.setStroke(tvInvite, ContextCompat.getColor(mContext, R.color.colorPrimary), 2f)
                baseViewHolder.setTextColor(R.id.tv_invite, ContextCompat.getColor(mContext, R.color.colorPrimary))
                tvInvite.setText(R.string.invite)
            }
            return baseViewHolder
        }

        /**
         * The status text is always hidden. Registering tv_invite as a child click sends taps on
         * it to onItemChildClick rather than onItemClick.
         */
        protected fun bindContact(helper: BaseViewHolder, contact: Contact) {
            val avatarView = helper.getView<View>(R.id.avatar_view) as AvatarView
            avatarView.setContact(contact)
            helper.setVisible(R.id.tv_status, false)
                    .setText(R.id.tv_name, contact.name)
                    .setText(R.id.tv_value, contact.value)
                    .addOnClickListener(R.id.tv_invite)
        }
    }

    private var userType: String? = null
    /**
     * Live results from the fragment's realm. The adapter holds this same list, so Realm updates
     * reach the adapter through the change listener.
     */
    private lateinit var contactList: RealmResults<Contact>
    private lateinit var contactAdapter: ContactAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userType = requireArguments().getString("arg_mtc_user_type")
        Analytics.trackInviteShow(context, getTrackFrom(), userType)

        binding.setFooterEnabled(true)

        // Lists only contacts whose registered flag is false and whose value differs from the
        // signed-in profile's contact value, in ascending nameSortKey order.
        contactList = realm.where(Contact::class.java)
                .notEqualTo("value", JTProfileManager.getInstance().contactValue)
                .equalTo("registered", false)
                .sort("nameSortKey", Sort.ASCENDING)
                .findAll()
        contactAdapter = ContactAdapter(contactList)
        contactAdapter.onItemChildClickListener = this
        contactAdapter.onItemClickListener = this
        // RealmAdapterListener passes each change on to the adapter, and onDataChanged then runs
        // after that change.
        contactList.addChangeListener(object : RealmAdapterListener<Contact>(contactAdapter, 0) {
            override fun onDataChanged() {
                // Once any contact is blocked, this runs again on every later change;
                // showContinueFooter keeps the footer from being added twice.
                if (contactList.any { it.isBlocked }) {
                    setHasOptionsMenu(false)
                    showContinueFooter()
                }
            }
        })
        contactAdapter.bindToRecyclerView(binding.rvContacts)

        // Throttled, so a second tap within one second is ignored; disposed when the view is
        // destroyed.
        RxView.clicks(binding.tvContinue).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { Analytics.trackEvent(requireContext(), "continue") }
                .doOnNext { finishSignUp() }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    override fun onDestroyView() {
        // Removed here because the listener refers to this view's binding and adapter; the next
        // onViewCreated adds a fresh one.
        contactList.removeAllChangeListeners()
        super.onDestroyView()
    }

    private fun showContinueFooter() {
        binding.tvContinue.visibility = View.VISIBLE
        // A footerLayoutCount of 0 means no footer yet, so the footer is inflated and the
        // analytics event sent only the first time.
        if (contactAdapter.footerLayoutCount == 0) {
            Analytics.trackFooterShown(context)
            contactAdapter.addFooterView(View.inflate(context, R.layout.footer_sign_up_invite_contacts, null))
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        if (item != null) {
            // A visible continue button marks the state after a contact was blocked. In that state
            // clicks are logged as plain events instead of button clicks tagged with the page and
            // user type.
            if (binding.tvContinue.visibility == View.VISIBLE) {
                Analytics.trackEvent(context, "detail")
            } else {
                Analytics.trackButtonClick(context, getTrackFrom(), userType, "detail")
            }
            val contact = item as Contact
            // The person is tagged with the source Contacts and opened without friend actions.
            val person = Person.create(contact).setSource("Contacts")
            InfoActivity.startWithoutFriendFunctions(this, person)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        // Only taps on tv_invite start a share.
        if (item != null && view.id == R.id.tv_invite) {
            if (binding.tvContinue.visibility == View.VISIBLE) {
                Analytics.trackEvent(context, "invite")
            } else {
                Analytics.trackButtonClick(context, getTrackFrom(), userType, "invite")
            }
            val contact = item as Contact
            shareInvite(contact)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(0, 1, 0, R.string.skip).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Id 1 matches the Skip item added in onCreateOptionsMenu; the item is hidden once the
        // continue footer appears.
        if (item.itemId == 1) {
            Analytics.trackButtonClick(context, getTrackFrom(), userType, "skip")
            finishSignUp()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun shareInvite(contact: Contact) {
        // The dialog message joins the invite label to the contact's name, and the share config
        // uses the contact's value as its title.
        val message = getString(R.string.invite) + " " + contact.name
        val inviteTitle = ShareMessage.addMeText()
        val inviteContent = ShareMessage.inviteText()
        val shareTexts = ShareMessage.Builder(inviteTitle, inviteContent).build()
        val config = ShareParams.Builder(2, "addContactsButton", shareTexts).setTitle(contact.value).build()
        // After the dialog emits, SearchRealm.search runs for the contact's value; RxDialog.bindTo
        // ties the stream to the activity.
        RxDialog.Builder(this, message, config).build()
                .show()
                .compose(RxDialog.bindTo(requireActivity()))
                .flatMap { SearchRealm.search(contact.value) }
                .subscribe()
    }

    private fun finishSignUp() {
        // Continue and Skip both finish with RESULT_OK and no data.
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    override fun isSkippable() = true

    override fun isCloseable() = true

    override fun getPageName() = "signUpInviteContacts"

    companion object

}
