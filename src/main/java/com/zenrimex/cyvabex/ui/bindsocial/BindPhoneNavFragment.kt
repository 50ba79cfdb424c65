/*
 * Runs the phone-binding step of sign-up, from SMS verification through binding to a follow-up
 * friends screen. onNext shows an SMS prompt; once it is shown, it installs a VerifyMethodConfig
 * and opens the verify screen, whose verify callback runs verifyAndBind. That chain verifies the
 * code, looks up the account, may ask the user to confirm, binds the number and then calls
 * refreshFriendsAndContacts. The refresh picks a friends view to open on the verify screen, trying
 * the recommend step first and then the contact step. Every Rx chain is bound to the verify
 * fragment's DESTROY_VIEW event.
 */
package com.zenrimex.cyvabex.ui.bindsocial

import android.Manifest
import android.app.Activity
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.zenrimex.cyvabex.Permissions
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.notify.ToastNotifier
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.RealmProvider
import com.zenrimex.cyvabex.realm.RecommendContactStorage
import com.zenrimex.cyvabex.rx.UeRequests
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.VerifyRequests
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.ui.signup.SignUpFragment
import com.zenrimex.cyvabex.ui.sms.VerifySmsCodeNavFragment
import com.zenrimex.cyvabex.ui.sms.VerifySmsCodeNavFragment.Companion.VerifyMethodConfig
import com.cyvabex.R
import com.zenrimex.cyvabex.utils.NetworkUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function

class BindPhoneNavFragment : SignUpFragment() {

    /**
     * Yields the friends-recommend view only when the server refresh reported success and stored
     * people-you-may-know entries exist. Any other outcome becomes an error so that the caller
     * falls back to ContactPermissionStep.
     */
    private object RecommendFetchStep {

        /**
         * The throw happens inside the caller's flatMap, so RxJava delivers it as onError rather
         * than crashing. The Realm check runs on the schedulers that applySchedulers sets.
         */
        fun checkFetchResult(fetched: Boolean): Observable<Int> {
            if (!fetched) {
                throw MtcException("fetch fail")
            }
            return Observable.just(true).map(MayKnowDataChecker::checkMayKnowData)
                .compose(RxTransformers.applySchedulers())
        }

        private object MayKnowDataChecker {

            /**
             * The Boolean argument is not read. `use` closes the Realm even when the empty check
             * throws.
             */
            fun checkMayKnowData(fetched: Boolean): Int {
                RealmProvider.open().use { realm ->
                    val mayKnow = RecommendContactStorage.queryPeopleYouMayKnow(realm)
                    if (mayKnow.isEmpty()) {
                        throw MtcException("no may know data")
                    }
                }
                return R.id.friendsRecommendViewId
            }
        }
    }

    /**
     * Maps the contacts permission to a view id. Without the permission it returns
     * friendsNotUploadViewId directly and never opens Realm.
     */
    private object ContactPermissionStep {

        fun queryContactsIfGranted(isGranted: Boolean): Observable<Int> {
            return if (isGranted) {
                Observable.just(isGranted).map(ContactDataChecker::checkContactStatus)
                    .compose(RxTransformers.applySchedulers())
            } else {
                Observable.just(R.id.friendsNotUploadViewId)
            }
        }

        private object ContactDataChecker {

            /**
             * Counts Contact rows whose "value" equals the profile uid. Example: three matches
             * with one invited gives friendsAlreadyUploadViewId, and three uninvited gives
             * friendsHaveUploadViewId. No match throws, which ends the refresh through
             * finishWithResult.
             */
            fun checkContactStatus(nothing: Boolean): Int {
                return RealmProvider.open().use { realm ->
                    val contacts = realm.where(Contact::class.java)
                        .equalTo("value", JTProfileManager.getInstance().uid)
                        .findAll()
                    if (contacts.isEmpty()) {
                        throw MtcException("no contact data")
                    }
                    if (contacts.none { it.isInvited() }) {
                        R.id.friendsHaveUploadViewId
                    } else {
                        R.id.friendsAlreadyUploadViewId
                    }
                }
            }
        }
    }

    /**
     * Starts the "phone" analytics page, which onPageLeave closes.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Analytics.startPage(context, "phone")
    }

    override fun onPageLeave() {
        Analytics.endPage(context, "phone")
        super.onPageLeave()
    }

    override fun onNext() {
        Analytics.trackNext(context, "phone")
        // The config is set before navigating so the verify screen finds it once it opens.
        // Dismissing the prompt only records a failed result and stays on this screen.
        showVerifySms(displayPhone, shown = {
            Analytics.trackResult(context, true, "phone")
            VerifySmsCodeNavFragment.setMethodConfig(object : VerifyMethodConfig {
                override fun sendVerifyRequest(
                    fragment: VerifySmsCodeNavFragment,
                    smsCode: String,
                    authCodeSerial: Int,
                    onVerifyStart: () -> Unit,
                    onVerifySuccess: () -> Unit,
                    onVerifyFail: (Throwable) -> Unit
                ) {
                    verifyAndBind(
                        fragment,
                        smsCode,
                        authCodeSerial,
                        onVerifyStart,
                        onVerifySuccess,
                        onVerifyFail
                    )
                }

                // Clears the entered code each time the user leaves and never blocks leaving.
                override fun canLeave(fragment: VerifySmsCodeNavFragment): Boolean {
                    fragment.binding.etSmsCode.setText("")
                    return true
                }
            })
            navigate(
                R.id.action_bindPhoneNavFragment_to_verifySmsCodeNavFragment, bundleOf(
                    "arg_phone_number" to phoneNumber,
                    "arg_display_phone" to displayPhone,
                    "arg_usage" to 4,
                    "arg_type" to "phone",
                    "arg_from" to "signup"
                )
            )
        }, dismissed = {
            Analytics.trackResult(context, false, "phone")
        })
    }

    private fun verifyAndBind(
        fragment: VerifySmsCodeNavFragment,
        smsCode: String,
        authCodeSerial: Int,
        onVerifyStart: () -> Unit,
        onVerifySuccess: () -> Unit,
        onVerifyFail: (Throwable) -> Unit
    ) {
        // The error handlers below expect failures here to carry an MtcException code.
        VerifyRequests.verify(
            fragment.activity, phoneNumber, smsCode, authCodeSerial,
            3, "phone", phoneNumber
        )
            .flatMap { bindAuthCode ->
                UeRequests.queryAccount(phoneNumber, 1)
                    .flatMap { queryResult ->
                        if (queryResult == 0) {
                            showContinueBindDialog(fragment)
                        } else {
                            Observable.just(true)
                        }
                    }
                    .flatMap { continueBind ->
                        if (continueBind) {
                            UeRequests.bindRelationship(bindAuthCode, 1, phoneNumber)
                                .doOnNext {
                                    // The profile is updated only after bindRelationship emits, so
                                    // a failed bind leaves the stored phone unchanged.
                                    JTProfileManager.edit(context)
                                        .setPhoneNumber(phoneNumber)
                                        .setBindType("phone")
                                        .apply()
                                }
                        } else {
                            // Declining completes with no item, so neither onVerifySuccess nor the
                            // refresh runs, and the nav controller navigates up when this is
                            // subscribed.
                            Observable.empty<Boolean>().doOnSubscribe {
                                findNavController().navigateUp()
                            }
                        }
                    }
            }
            .doOnNext {
                onVerifySuccess()
            }
            .doOnError {
                // Runs before the error dialog below, so the verify screen sees the failure first.
                onVerifyFail(it)
            }
            .doOnError { e ->
                if (!NetworkUtils.isNetworkConnected(context)) {
                    showErrorDialog(getString(R.string.Please_check_the_network_and_try_again), fragment)
                    return@doOnError
                }
                val mtcEx = e as MtcException
                // Codes 2 and 3 get their own messages. Any other code is appended to the generic
                // text, for example code 7 gives "… (code:7)".
                when (mtcEx.code) {
                    2 -> showErrorDialog(
                        getString(R.string.Incorrect_verification_code), fragment
                    )
                    3 -> showErrorDialog(
                        getString(R.string.Verification_code_expired_description), fragment
                    )
                    else -> showErrorDialog(
                        getString(R.string.bind_failed_info) + " (code:${mtcEx.code})",
                        fragment
                    )
                }
            }
            .doOnNext {
                // Starts the refresh only after a successful bind, because declined or failed
                // paths emit nothing.
                refreshFriendsAndContacts(fragment)
            }
            .onErrorResumeNext(Observable.empty<Boolean>())
            .doOnSubscribe { onVerifyStart() }
            .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Emits the dialog's Boolean choice, and verifyAndBind binds only when that value is true. The
     * message formats R.string.call into three placeholders.
     */
    private fun showContinueBindDialog(fragment: VerifySmsCodeNavFragment): Observable<Boolean> {
        return RxDialogs.Builder(fragment)
            .setMessage(
                getString(
                    R.string.verify_account_exist_bind, getString(R.string.call),
                    getString(R.string.call), getString(R.string.call)
                )
            )
            .setNegativeText(getString(R.string.permission_cancel))
            .setPositiveText(getString(R.string.fetpwd_send))
            .build()
            .show()
    }

    /**
     * The returned Disposable is not kept; the lifecycle binding handles disposal.
     */
    private fun refreshFriendsAndContacts(fragment: VerifySmsCodeNavFragment): Disposable {
        return ToastNotifier.requestRefresh("serverFriendRefresh", true)
            .flatMap(RecommendFetchStep::checkFetchResult)
            .onErrorResumeNext(
                Function<Throwable, Observable<Int>> {
                    Observable.just(
                        Permissions.hasPermission(
                            requireContext(), Manifest.permission.READ_CONTACTS
                        )
                    ).flatMap(ContactPermissionStep::queryContactsIfGranted)
                }
            )
            .doOnNext { refreshViewId -> fragment.navigate(refreshViewId) }
            .doOnError { finishWithResult() }
            .onErrorResumeNext(Observable.empty<Int>())
            .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Finishes with RESULT_OK and no data, so the caller treats the step as done even though no
     * friends view was shown.
     */
    private fun finishWithResult() {
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    /**
     * Supplies the page name "bindPhone", which differs from the "phone" label used in analytics.
     */
    override fun getPageName() = "bindPhone"
}
