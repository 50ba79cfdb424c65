/*
 * Offers a sign-up step where the user binds a Google, Facebook or Huawei account, goes to a
 * phone-number step, or skips. Each row click is throttled, logged to Analytics, and starts either
 * bindSocialAccount or showPremiumOrKidsDialog. The bind chain runs provider login, then
 * FacebookAuthHelper.bind, then checkContactsAndNavigate. The row buttons and progress bars are
 * shared UI state, changed only through setLoadingState and clearLoadingState. Every Rx chain is
 * composed with bindUntilEvent(FragmentEvent.DESTROY_VIEW), which ties it to the fragment's view
 * lifecycle.
 */
package com.zenrimex.cyvabex.ui.bindsocial

import com.zenrimex.cyvabex.Permissions
import com.zenrimex.cyvabex.utils.AndroidVersion
import com.zenrimex.cyvabex.App
import com.zenrimex.cyvabex.utils.ToastUtils
import android.Manifest
import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.callbacks.PurchaseSourceHelper
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.facebook.FacebookLoginHelper
import com.zenrimex.cyvabex.facebook.FacebookLogin
import com.zenrimex.cyvabex.friend.FriendChecker
import com.zenrimex.cyvabex.google.login.GoogleLogin
import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.plus.MembershipHelper
import com.zenrimex.cyvabex.plus.PremiumDialog
import com.zenrimex.cyvabex.plus.PremiumDialogLauncher
import com.zenrimex.cyvabex.realm.RealmProvider
import com.zenrimex.cyvabex.rx.ListObservables
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.social.FacebookAuthHelper
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.DrawableUtils
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.cyvabex.R
import com.cyvabex.databinding.FragmentBindSocialAccountNavBinding
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * The layout id passed to BaseBindingFragment supplies the view behind `binding`, which every
 * method here reads.
 */
class BindSocialAccountNavFragment : BaseBindingFragment<FragmentBindSocialAccountNavBinding>(R.layout.fragment_bind_social_account_nav) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework does not call onCreateOptionsMenu, so the Skip action
        // would never appear.
        setHasOptionsMenu(true)
        Analytics.init(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pbColor = ContextCompat.getColor(requireContext(), R.color.progress_bar)
        // On API 21 and later one ColorStateList tints all three bars. Older versions get a
        // drawable built by DrawableUtils instead, and that same drawable object is set on all
        // three bars.
        if (AndroidVersion.isApi21OrLater()) {
            val tintList = ColorStateList.valueOf(pbColor)
            binding.pbGoogle.indeterminateTintList = tintList
            binding.pbFacebook.indeterminateTintList = tintList
            binding.pbHuawei.indeterminateTintList = tintList
        } else {
            val drawable = DrawableUtils.createProgressDrawable(requireContext(), intArrayOf(pbColor))
            binding.pbGoogle.indeterminateDrawable = drawable
            binding.pbFacebook.indeterminateDrawable = drawable
            binding.pbHuawei.indeterminateDrawable = drawable
        }
        // throttleFirst passes the first click and drops any further clicks for the next 1000 ms.
        // A quick double tap therefore starts only one login.
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.clGoogle)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext {
                    Analytics.trackClick(requireContext(), "google")
                    bindSocialAccount("google")
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.clFacebook)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext {
                    Analytics.trackClick(requireContext(), "facebook")
                    bindSocialAccount("facebook")
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.clHuawei)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext {
                    Analytics.trackClick(requireContext(), "huawei")
                    bindSocialAccount("huawei")
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.clSms)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext {
                    // The same row is logged as "parentPhone" in kids mode and "phone" otherwise,
                    // matching the two navigation targets in showPremiumOrKidsDialog.
                    Analytics.trackClick(requireContext(), if (App.isKidsMode()) "parentPhone" else "phone")
                    showPremiumOrKidsDialog()
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id 1 is the id that onOptionsItemSelected matches. SHOW_AS_ACTION_ALWAYS keeps Skip
        // in the app bar rather than in the overflow menu.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.skip)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                Analytics.trackClick(requireContext(), "skip")
                // Skipping passes no type, so the contacts routing runs with a null
                // "arg_mtc_user_type".
                checkContactsAndNavigate()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Any type other than "facebook" or "google" is sent to the Huawei login. setLoadingState runs
     * on subscribe, before the login starts.
     */
    private fun bindSocialAccount(type: String) {
        Observable.just(type)
                .flatMap {
                    if (it == "facebook") {
                        FacebookLogin(this).login()
                    } else if (it == "google") {
                        GoogleLogin(this).login()
                    } else {
                        HuaweiLoginHelper.getInstance().login(this)
                    }
                }
                .compose(RxTransformers.minDuration())
                .flatMap { socialUserInfo ->
                    FacebookAuthHelper.bind(requireContext(), socialUserInfo, false)
                            .onErrorResumeNext(Function<Throwable, Observable<Boolean>> {
                                // Error code 0: ask the user, then bind again with the last flag set
                                return@Function if ((it as MtcException).code == 0) {
                                    // After error code 0, the dialog names the provider. filter
                                    // keeps only a confirming answer, and cancelling completes the
                                    // stream with no bind and no navigation. doOnSubscribe clears
                                    // the loading state while the dialog is shown. On confirm,
                                    // loading is set again and bind is retried with true. A
                                    // successful bind, first try or retry, then reaches
                                    // checkContactsAndNavigate(type).
                                    RxDialogs.Builder(this).setMessage(getString(R.string.social_account_bound_confirm, if (type == "google") getString(R.string.google)
                                        else if (type == "huawei") getString(R.string.huawei)
                                    else getString(R.string.facebook)))
                                            .setPositiveText(getString(R.string.ok))
                                            .setNegativeText(getString(R.string.cancel))
                                            .build().show()
                                            .filter { it }
                                            .doOnNext { setLoadingState(type) }
                                            .flatMap { FacebookAuthHelper.bind(requireContext(), socialUserInfo, true) }
                                            .doOnSubscribe { clearLoadingState(type) }
                                }
                                else Observable.error(it)
                            })
                            .doOnNext { checkContactsAndNavigate(type) }
                }
                .doOnError {
                    // Every error re-enables the rows. Errors with code -138 get no toast.
                    // onErrorResumeNext then swaps the error for an empty stream, because
                    // subscribe() here has no error handler.
                    clearLoadingState(type)
                    if ((it as MtcException).code != -138) {
                        ToastUtils.showToast(context, R.string.bind_failed)
                    }
                }
                .onErrorResumeNext(Observable.empty())
                .doOnSubscribe { setLoadingState(type) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    private fun showPremiumOrKidsDialog() {
        // Membership is read once, when the stream is built. A member passes straight through as
        // true. Otherwise the purchase flow or dialog decides the boolean, and only true leads to
        // navigation.
        Observable.just(MembershipHelper.isMember(requireContext()))
                .flatMap {
                    if (it) Observable.just(true)
                    else {
                        if (App.isKidsMode()) {
                            // Kids mode launches the kids purchase flow with a phone/signup
                            // purchase source and the parent-phone path.
                            ProHelper.getInstance().launchRxKidsPurchase(this, PurchaseSourceHelper.create("phone", "signup"), "/welcome/bindParentPhone")
                        } else {
                            // Outside kids mode a PremiumDialog is shown, and its emitted result
                            // feeds the filter below.
                            PremiumDialogLauncher(requireContext(), PremiumDialog::class.java, requireActivity().supportFragmentManager, PremiumDialog.createArguments(6, PurchaseSourceHelper.create("phone", "signup")))
                                    .show()
                        }
                    }
                }
                .filter { it }
                .doOnNext {
                    // The destination follows the same kids-mode check as the click label: parent
                    // phone in kids mode, own phone otherwise.
                    navigate(if (App.isKidsMode()) R.id.action_bind_parent_phone else R.id.action_bind_phone)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    override fun isTrackable(): Boolean = true

    override fun getPageName(): String = "socialAccounts"

    override fun isFullScreen(): Boolean = false

    /**
     * All four rows are disabled, so a second bind or the phone flow cannot start while one is
     * running. Only the chosen provider swaps its arrow for a spinner. Any type other than
     * facebook or google takes the Huawei branch.
     */
    private fun setLoadingState(type: String) {
        binding.clGoogle.isEnabled = false
        binding.clFacebook.isEnabled = false
        binding.clHuawei.isEnabled = false
        binding.clSms.isEnabled = false
        if (type == "facebook") {
            binding.ivArrowFacebook.visibility = View.GONE
            binding.pbFacebook.visibility = View.VISIBLE
        } else if (type == "google") {
            binding.ivArrowGoogle.visibility = View.GONE
            binding.pbGoogle.visibility = View.VISIBLE
        } else {
            binding.ivArrowHuawei.visibility = View.GONE
            binding.pbHuawei.visibility = View.VISIBLE
        }
    }

    /**
     * This reverses setLoadingState for the same type. It re-enables every row even if another
     * type's spinner is still showing.
     */
    private fun clearLoadingState(type: String) {
        binding.clGoogle.isEnabled = true
        binding.clFacebook.isEnabled = true
        binding.clHuawei.isEnabled = true
        binding.clSms.isEnabled = true
        if (type == "facebook") {
            binding.ivArrowFacebook.visibility = View.VISIBLE
            binding.pbFacebook.visibility = View.GONE
        } else if (type == "google") {
            binding.ivArrowGoogle.visibility = View.VISIBLE
            binding.pbGoogle.visibility = View.GONE
        } else {
            binding.ivArrowHuawei.visibility = View.VISIBLE
            binding.pbHuawei.visibility = View.GONE
        }
    }

    /**
     * Facebook binds go to friend syncing. Every other call, including the skip with a null type,
     * uses the contacts rules: no READ_CONTACTS permission opens the permission step, and no
     * stored Contact finishes the flow with RESULT_OK.
     */
    private fun checkContactsAndNavigate(type: String? = null) {
        if (type == "facebook") {
            syncFacebookFriends()
        } else if (Permissions.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
            // `use` closes the Realm once the block ends, so the query results are read only
            // inside it.
            RealmProvider.getRealm().use {
                val contacts = it.where(Contact::class.java).findAll()
                if (contacts.isEmpty()) {
                    finishWithResult()
                } else {
                    // For example, with three stored contacts of which one is invited, any() is
                    // true and the invited screen opens. With none invited, the not-invited screen
                    // opens.
                    if (contacts.any { it.isInvited }) {
                        navigate(R.id.action_contacts_invited, bundleOf("arg_mtc_user_type" to type))
                    } else {
                        navigate(R.id.action_contacts_not_invited, bundleOf("arg_mtc_user_type" to type))
                    }
                }
            }
        } else {
            navigate(R.id.action_contacts_permission, bundleOf("arg_mtc_user_type" to type))
        }
    }

    /**
     * Repeats the non-Facebook branch of checkContactsAndNavigate. syncFacebookFriends calls it
     * when friend syncing fails or finds no friend.
     */
    private fun navigateToContactsStep(type: String?) {
        if (Permissions.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
            RealmProvider.getRealm().use {
                val contacts = it.where(Contact::class.java).findAll()
                if (contacts.isEmpty()) {
                    finishWithResult()
                } else {
                    if (contacts.any { it.isInvited }) {
                        navigate(R.id.action_contacts_invited, bundleOf("arg_mtc_user_type" to type))
                    } else {
                        navigate(R.id.action_contacts_not_invited, bundleOf("arg_mtc_user_type" to type))
                    }
                }
            }
        } else {
            navigate(R.id.action_contacts_permission, bundleOf("arg_mtc_user_type" to type))
        }
    }

    private fun finishWithResult() {
        // Reports RESULT_OK with no data before finishing, which is the outcome when there are no
        // contacts to show.
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    // Collects the uids of Facebook friends that pass the friend check
    private fun syncFacebookFriends() {
        // This list is filled from inside the per-friend checks and read only after the whole
        // check stream has finished. It receives friend.uid for each friend whose check emits true.
        val uidList = com.google.common.collect.Lists.newArrayList<String?>()
        // getFriends emits a friend list. Its uids are sent to ListObservables.from, which emits a
        // map from uid to name. Those names are written back onto the friends, and the whole list
        // is then re-emitted one friend at a time. Friends with a blank name are dropped. Each
        // remaining friend is checked, and only those whose check emits true are added.
        FacebookLoginHelper.getInstance().getFriends(requireContext())
                .flatMap { list ->
                    val uids = com.google.common.collect.Lists.newArrayList<String>()
                    // These uids are only the lookup keys for the name map. The friend objects are
                    // still taken from `list`.
                    list.forEach { uids.add(it.uid) }
                    ListObservables.from(uids)
                            .doOnNext { map -> list.forEach { it.name = map[it.uid] } }
                            .flatMap { Observable.fromArray(*list.toTypedArray()) }
                            .filter { !it.name.isNullOrBlank() }
                            .flatMap { friend ->
                                FriendChecker.check(friend)
                                        .filter { it }
                                        .doOnNext {
                                            // This side effect is the only place results are
                                            // gathered. The value passed downstream is just the
                                            // last true.
                                            uidList.add(friend.uid)
                                        }
                            }
                            .lastOrError().toObservable()
                }
                .doOnNext {
                    // For example, with five friends of whom two pass the check, the array holds
                    // two uids. It is converted to an array so that bundleOf can store it.
                    val uidListArray = uidList.toTypedArray()
                    navigate(R.id.action_facebook_friends, bundleOf("arg_uid_list" to uidListArray))
                }
                .doOnError {
                    // Any failure, including finding no passing friend, falls back to the contacts
                    // step with type "facebook".
                    navigateToContactsStep("facebook")
                }
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    companion object

}
