/*
 * Lets the user type a new id during sign-up, checks it as they type, and starts account creation
 * from the continue button. Text changes are debounced. Each pause runs a local format check and
 * then a remote availability query, and the result sets the status text, its color and whether
 * continue is enabled. A newer edit cancels any check still running, so only the latest text
 * decides the state. Both streams stop when the view is destroyed.
 */
package com.zenrimex.cyvabex.ui.signup

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.callbacks.RpcTracker
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.rx.UeRequests
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.CyvaBexIdUtils
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.cyvabex.R
import com.cyvabex.databinding.FragmentCyvaBexIdSignUpPickIdBinding
import com.cyvabex.ui.DisplayNames
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

class CyvaBexIdSignUpPickIdNavFragment : BackHandler<FragmentCyvaBexIdSignUpPickIdBinding>(R.layout.fragment_cyvabex_id_sign_up_pick_id) {
    override fun onBackPressed() = binding().tvContinue.isLoading()

    override fun showLoading() {
        // Locks the id field along with the button, so the id cannot change while the request for
        // it runs.
        binding().etCyvaBexId.isEnabled = false
        binding().tvContinue.showLoading()
    }

    override fun hideLoading() {
        binding().etCyvaBexId.isEnabled = true
        binding().tvContinue.hideLoading()
    }

    override fun getPageName() = "signUpPickId"

    override fun hasCyvaBexId() = false

    override fun getNavigationId() = R.id.cyvaBexIdSignUpPickIdNavFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.trackCyvaBexIdPage(context, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        KeyboardUtils.showKeyboardDelayed(binding().etCyvaBexId)

        // 验证ID状态
        Observable.just(this).compose(RxTransformers.applySchedulers())
            .doOnNext {
                // These two steps run once per view creation, before the text watcher is attached,
                // because the source emits a single item.
                DisplayNames.save(requireContext(), "username", "")
            }
            .doOnNext {
                DisplayNames.clear(requireContext())
            }
            .flatMap {
                // Text changes reach the check only after 300 ms with no further edits, so typing
                // five letters quickly yields one check, not five.
                binding().etCyvaBexId.textChanges()
            }.debounce(300L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap {
                // Reads the current trimmed field text instead of the emitted value. switchMap
                // drops the check still in flight whenever newer text arrives, so stale results
                // never reach the view.
                Observable.just(cyvaBexId)
                    .doOnNext { binding().tvIdState.text = null }
                    .map { id ->
                        val error = CyvaBexIdUtils.check(requireContext(), id, true)
                        // A nonzero code from the local check becomes an error inside this inner
                        // stream. The remote query is skipped, and the error is turned into a
                        // false result further down.
                        if (error != 0) {
                            throw Exceptions.propagate(MtcException(-135, CyvaBexIdUtils.getErrorMessage(requireContext(), error, id)))
                        }
                        id
                    }
                    .flatMap { id ->
                        // Query whether the id is already taken, tracking the request with a cookie
                        Observable.just(RpcTracker.generateId())
                            .doOnNext { cookie -> RpcTracker.start(cookie, "ueQueryAccount", "mtc") }
                            .zipWith(UeRequests.queryAccount(id, 3), BiFunction<Int?, Int?, Int> { cookie, stateCode ->
                                RpcTracker.ok(cookie!!, "ueQueryAccount", "mtc")
                                // zipWith waits for both the cookie and the query result. The
                                // tracker is marked ok with the same cookie it was started with,
                                // and failures are recorded without one.
                                stateCode!!
                            })
                            .doOnError { e -> RpcTracker.fail("ueQueryAccount", "mtc", e) }
                    }
                    .map { stateCode ->
                        if (stateCode == 0) {
                            // A state code of 0 is raised as an error whose message comes from
                            // code 1; any other code counts as available.
                            throw Exceptions.propagate(MtcException(-136, CyvaBexIdUtils.getErrorMessage(requireContext(), 1, cyvaBexId)))
                        }
                        true
                    }
                    .doOnNext { binding().tvIdState.text = getString(R.string.cyvabex_id_available) }
                    .doOnError { e: Throwable ->
                        binding().tvIdState.text = when {
                            // With an empty field the status stays blank even though the check
                            // failed. An error without a message falls back to the text for code
                            // 6.
                            TextUtils.isEmpty(cyvaBexId) -> ""
                            TextUtils.isEmpty(e.message) -> CyvaBexIdUtils.getErrorMessage(requireContext(), 6, cyvaBexId)
                            else -> e.message
                        }
                    }
                    .onErrorReturnItem(false)
                    .doOnNext {
                        // Errors end here as false, so the outer stream keeps running. The flag
                        // picks the secondary or the error text color.
                        binding().tvIdState.setTextColor(ColorUtils2.getAttrColor(requireContext(), if (it) android.R.attr.textColorSecondary else R.attr.errorTextColor))
                    }
                    .doOnNext {
                        // startLoading runs whenever an inner check is subscribed, so continue
                        // stays disabled from the start of a check until stopLoading passes on its
                        // outcome.
                        stopLoading(it)
                    }
                    .doOnSubscribe { startLoading() }
            }
            .onErrorResumeNext(Observable.empty<Boolean>())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Repeat taps within one second are dropped. Continue is enabled only after a check
        // succeeds, and the id sent is read again from the field at tap time.
        binding().tvContinue.clicks()
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { createAccount(cyvaBexId) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun startLoading() {
        binding().pbLoading.setVisibility(View.VISIBLE)
        binding().tvContinue.setEnabled(false)
    }

    private fun stopLoading(valid: Boolean) {
        binding().pbLoading.setVisibility(View.GONE)
        binding().tvContinue.setEnabled(valid)
    }

    /**
     * Trims surrounding spaces, so " abc " is checked and submitted as "abc".
     */
    private val cyvaBexId: String
        get() = binding().etCyvaBexId.getText().toString().trim()

}
