/*
 * Drives the sign-up step that asks for contacts access. A throttled tap on the connect button
 * shows an explanation dialog and then the system request. On a grant it shows loading, hides Skip
 * and starts a contact sync. The screen then waits on EventBus for a ContactRefreshEvent and, only
 * while the button is loading, reads every stored contact to choose the next screen. Declining, or
 * choosing Skip from the options menu, sets RESULT_OK and finishes. userType comes from the
 * arguments and is passed to analytics and to the next screen.
 */
package com.zenrimex.cyvabex.ui.signup.addfriend

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.contact.ContactRefreshEvent
import com.zenrimex.cyvabex.contact.ContactSync
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.realm.RealmProvider
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.RxPermissions
import com.cyvabex.R
import com.cyvabex.databinding.SignUpConnectContactsBinding
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class SignUpConnectContactsNavFragment : BaseBindingFragment<SignUpConnectContactsBinding>(R.layout.fragment_sign_up_connect_contacts) {

    private var userType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here rather than in onCreate, so it stays null until the view exists;
        // requireArguments throws if the fragment was given no arguments.
        userType = requireArguments().getString("arg_mtc_user_type")
        Analytics.trackShow(context, getTrackFrom(), userType)

        // The guard stops a recreated view from registering twice. Registration lasts the whole
        // fragment life and is undone in onDestroy, not when the view goes.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // throttleFirst drops repeat taps within one second of the first, so a quick double tap
        // opens one dialog; the subscription is disposed when the view is destroyed.
        RxView.clicks(binding.plbConnect).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { Analytics.trackButtonClick(context, getTrackFrom(), userType, "connect") }
                .doOnNext { requestContactsPermission() }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactRefreshComplete(event: ContactRefreshEvent) {
        // Loading is shown only after this screen has started a sync, so refresh events that
        // arrive before a grant are ignored.
        if (binding.plbConnect.isLoading) {
            // use closes the Realm instance when the block ends.
            RealmProvider.getRealm().use { realm ->
                val results = realm.where(Contact::class.java).findAll()
                // For example, three contacts with none invited lead to the invite screen, while
                // no contacts or any invited contact lead to the add-friends screen; the user type
                // is forwarded in both cases.
                if (results.isNotEmpty() && !results.any { it.isInvited }) {
                    navigate(R.id.action_to_invite_contacts, bundleOf("arg_mtc_user_type" to userType))
                } else {
                    navigate(R.id.action_to_add_friends, bundleOf("arg_mtc_user_type" to userType))
                }
            }
        }
    }

    private fun requestContactsPermission() {
        val title = getString(R.string.contacts_permission_message, getString(R.string.app_name))
        // A positive answer emits true and goes on to the system request; a negative one becomes
        // false without asking.
        RxDialogs.Builder(this).setMessage(title).setPositiveText(getString(R.string.dialog_continue)).setNegativeText(getString(R.string.dialog_not_now)).build()
                .show()
                .flatMap { continueCheck: Boolean ->
                    if (continueCheck) {
                        RxPermissions.requestContacts(requireActivity()).map { mask: Int ->
                            if (mask == -2) {
                                throw Exception("go setting")
                            }
                            mask == 0
                        }
                    } else {
                        Observable.just(false)
                    }
                }
                .doOnNext { grant ->
                    Analytics.trackPermissionResult(context, getTrackFrom(), userType, "connect",
                            if (grant) "allow" else "disallow")
                    // A denial, from either the dialog or the system prompt, ends sign-up with
                    // RESULT_OK instead of staying on the screen.
                    if (!grant) {
                        finishSignUp()
                    }
                }
                .filter { it }
                .doOnNext { binding.plbConnect.showLoading() }
                .doOnNext { setHasOptionsMenu(false) }
                .doOnNext { ContactSync.startSync(context) }
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id 1 is the Skip action matched in onOptionsItemSelected; it disappears once a sync
        // starts, because setHasOptionsMenu(false) is called then.
        menu.add(0, 1, 0, R.string.skip).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            Analytics.trackButtonClick(context, getTrackFrom(), userType, "skip")
            // Skip is also logged as a permission result with the value skip, beside the allow and
            // disallow results from the connect path.
            Analytics.trackPermissionResult(context, getTrackFrom(), userType, "skip", "skip")
            finishSignUp()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun finishSignUp() {
        // Declining and skipping both return RESULT_OK with no data.
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    override fun isSkippable() = false

    override fun isCloseable() = true

    override fun getPageName() = "signUpConnectContacts"

    companion object

}
