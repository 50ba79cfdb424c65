package com.zenrimex.cyvabex.ui.signup

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.error.CodedException
import com.zenrimex.cyvabex.login.LaunchActivity
import com.zenrimex.cyvabex.profile.ProfileManager
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.UeRequests
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.cyvabex.R
import com.cyvabex.cloud.lemon.MtcProf
import com.cyvabex.ui.MtcDelegate
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import java.security.SecureRandom

/**
 * Base of the sign-up steps that settle the CyvaBex ID. Continuing with an id signs the user up
 * under it, with the nickname and birthday of the earlier steps, and goes on to the password
 * step. While the request runs the page shows its loading state, and back is refused while
 * onBackPressed says so.
 */
abstract class BackHandler<T : ViewDataBinding>(layoutId: Int) : BaseBindingFragment<T>(layoutId) {

    fun binding(): T = binding

    abstract fun showLoading()

    abstract fun hideLoading()

    /**
     * True on the page that offers the suggested id, false on the page where the user types one.
     */
    abstract fun hasCyvaBexId(): Boolean

    /**
     * This page's destination id in the sign-up graph.
     */
    abstract fun getNavigationId(): Int

    /**
     * Creates the account for the id and logs in. The account gets a random password, which the
     * password step that follows replaces with the user's own.
     */
    fun createAccount(cyvaBexId: String) {
        val password = randomPassword()
        Observable.just(cyvaBexId)
            .doOnNext {
                // Opens the client profile of the username account; 3 is the username id type.
                if (!LaunchActivity.hasResult(requireContext(), 3, "", it)) {
                    throw Exceptions.propagate(CodedException(-102))
                }
                ProfileManager.getInstance(requireContext()).setPassword(password)
                MtcDelegate.connectWithDefaults(requireContext())
            }
            .flatMap { UeRequests.createAccount(it, password) }
            .compose(RxTransformers.observeOnMain())
            .doOnNext { onAccountCreated() }
            .doOnError { showSignUpError(it) }
            .onErrorResumeNext(Observable.empty())
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun onAccountCreated() {
        MtcProf.Mtc_ProfSaveProvision()
        MtcDelegate.login(requireContext(), 1)
        val args = requireArguments()
        val profile = ProfileManager.getInstance(requireContext())
        args.getString("arg_nickname")?.let { profile.setNickName(it) }
        if (args.containsKey("arg_birthday")) {
            profile.setBirthday(args.getLong("arg_birthday"))
        }
        profile.markSignUpDate()
        navigate(R.id.password, bundleOf("arg_from" to "signUp"))
    }

    private fun showSignUpError(throwable: Throwable) {
        val message = if (!MtcDelegate.isNetworkAvailable(requireContext())) {
            getString(R.string.Please_check_the_network_and_try_again)
        } else {
            getString(R.string.Service_temporarily_unavailable) + " (code:" + ((throwable as? CodedException)?.code ?: -1) + ")"
        }
        RxDialogs.Builder(this)
            .setTitle(getString(R.string.Sign_up_failed))
            .setMessage(message)
            .setPositiveText(getString(R.string.OK))
            .build()
            .show()
            .subscribe()
    }

    private fun randomPassword(): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = SecureRandom()
        return (1..16).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }
}
