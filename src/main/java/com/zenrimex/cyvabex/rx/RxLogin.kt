package com.zenrimex.cyvabex.rx

import android.content.Context
import com.zenrimex.cyvabex.error.CodedException
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.holder.CodeHolder
import com.zenrimex.cyvabex.holder.LoginSuccessEvent
import com.zenrimex.cyvabex.profile.ProfileManager
import com.cyvabex.ui.MtcDelegate
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * Logs in to the account service. Each stream emits true once the client is logged in and
 * completes; a refused login fails with an MtcException carrying the status code (e.g. 57603 for
 * a wrong password), an account that cannot be opened with -102.
 */
object RxLogin {

    /**
     * Logs in with an account and its password. accountType is "phone", "verifiedPhone", "email" or
     * "username"; countryCode is the calling code of a phone account (e.g. "+86"), kept in the
     * profile, else null.
     */
    @JvmStatic
    fun login(context: Context, accountType: String, account: String, password: String, countryCode: String?): Observable<Boolean> {
        return Observable.fromCallable {
            val idTypeX = if (accountType == "verifiedPhone") accountType else null
            if (MtcDelegate.openAccount(context, idTypeOf(accountType), idTypeX, account) == null) {
                throw MtcException(-102)
            }
            countryCode?.let { ProfileManager.getInstance(context).setCountryCode(it) }
            ProfileManager.getInstance(context).setPassword(password)
            MtcDelegate.connectWithDefaults(context)
            true
        }.flatMap { loginAndWait(context) }
    }

    /**
     * Logs in with a verified social account ("facebook" or "google") by its access token: the
     * token is exchanged for a client auth code, which fetches the account's password.
     */
    @JvmStatic
    fun login(context: Context, accountType: String, accessToken: String): Observable<Boolean> {
        val idType = idTypeOf(accountType)
        return Observable.fromCallable {
            if (MtcDelegate.openAccount(context, idType, null, accessToken) == null) {
                throw MtcException(-102)
            }
            MtcDelegate.connectWithDefaults(context)
            ProfileManager.getInstance(context).setPassword("")
            true
        }
            .flatMap { UeRequests.requestClientAuthCode(0, idType, accessToken) }
            .flatMap { code -> UeRequests.fetchPassword(code, idType, accessToken) }
            .flatMap { loginAndWait(context) }
            .onErrorResumeNext { t: Throwable ->
                // Callers read the code of an MtcException; a coded error keeps its code.
                Observable.error(if (t is CodedException && t !is MtcException) MtcException(t.code, t.message) else t)
            }
    }

    /**
     * Logs in with the account whose password an SMS verification has just fetched.
     */
    @JvmStatic
    fun loginAfterVerify(context: Context): Observable<Boolean> {
        return loginAndWait(context)
    }

    /**
     * Starts the login and waits for its outcome, which the client reports on RxBus: LoginSuccessEvent
     * when logged in, CodeHolder with the status code when refused. The bus is watched before the
     * login starts, so an answer cannot be missed.
     */
    private fun loginAndWait(context: Context): Observable<Boolean> {
        return Observable.create { emitter ->
            val disposables = CompositeDisposable()
            emitter.setDisposable(disposables)
            disposables.add(RxBus.getInstance().observeType(LoginSuccessEvent::class.java).subscribe {
                emitter.onNext(true)
                emitter.onComplete()
            })
            disposables.add(RxBus.getInstance().observeType(CodeHolder::class.java).subscribe {
                emitter.tryOnError(MtcException(it.code))
            })
            MtcDelegate.login(context, 1)
        }
    }

    private fun idTypeOf(accountType: String): Int {
        return when (accountType) {
            "phone" -> 1
            // a phone number verified by SMS: the custom id type named by accountType
            "verifiedPhone" -> 17
            "email" -> 2
            "username" -> 3
            "facebook" -> 5
            "google" -> 13
            else -> throw MtcException("unsupported account type: $accountType")
        }
    }
}
