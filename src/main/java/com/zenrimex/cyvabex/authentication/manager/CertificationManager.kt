package com.zenrimex.cyvabex.authentication.manager

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.zenrimex.cyvabex.authentication.bean.CertificationStatusBody
import com.zenrimex.cyvabex.authentication.http.CertificationApiFactory
import com.zenrimex.cyvabex.error.CodedException
import com.zenrimex.cyvabex.events.RealNameEvent
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.rx.ContextRequest
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.settings.certification.CertificationState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The signed-in user's real-name certification: the state stored with the profile (none until a
 * submission), its refresh from the certification server, and the ID card checks of the form.
 */
object CertificationManager {

    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val ID_CHECK_CODES = "10X98765432"

    private val statusSubject = PublishSubject.create<ContextRequest<CertificationState, String, Void?>>()

    /**
     * An 18-character resident ID number: 17 digits and a check character (ISO 7064 MOD 11-2).
     */
    fun isValidCitizen(idNumber: String?): Boolean {
        if (idNumber == null || idNumber.length != 18) {
            return false
        }
        var sum = 0
        for (i in 0 until 17) {
            val c = idNumber[i]
            if (c !in '0'..'9') {
                return false
            }
            sum += (c - '0') * ID_WEIGHTS[i]
        }
        return ID_CHECK_CODES[sum % 11] == idNumber[17].uppercaseChar()
    }

    fun getStatus(context: Context): CertificationState {
        return when (JTProfileManager.getInstance(context).realNameStatus) {
            0 -> CertificationState.none
            1 -> CertificationState.UnderReview
            2 -> CertificationState.NotVerified
            else -> CertificationState.Verified
        }
    }

    fun currentStatus(context: Context): CertificationState = getStatus(context)

    /**
     * Stores the state and tells the open screens, with an empty reason.
     */
    fun updateState(context: Context, state: CertificationState) {
        updateState(context, state, "")
    }

    private fun updateState(context: Context, state: CertificationState, reason: String) {
        val stored = when (state) {
            CertificationState.none -> 0
            CertificationState.UnderReview -> 1
            CertificationState.NotVerified -> 2
            CertificationState.Verified -> 3
        }
        JTProfileManager.getInstance(context).setRealNameStatus(stored)
        statusSubject.onNext(ContextRequest(state, reason))
        RxBus.getInstance().post(RealNameEvent())
    }

    /**
     * Asks the certification server for the person submission of the user's phone number: status
     * 0 is under review, 1 verified, 2 refused (with its reason); no submission is none.
     */
    fun refreshStatus(context: Context): Observable<ContextRequest<CertificationState, String, Void>> {
        val appContext = context.applicationContext
        return Observable.just(CertificationStatusBody(JTProfileManager.getInstance(appContext).phoneNumber))
            .flatMap { CertificationApiFactory.get().getCertificationStatus(it) }
            .map {
                if (it.code != 0) {
                    throw CodedException(it.code ?: -1, it.message)
                }
                val person = it.data?.legalizePersonInfo
                val state = when (person?.status) {
                    null -> CertificationState.none
                    0 -> CertificationState.UnderReview
                    1 -> CertificationState.Verified
                    else -> CertificationState.NotVerified
                }
                val reason = if (state == CertificationState.NotVerified) person?.refuseReason ?: "" else ""
                updateState(appContext, state, reason)
                ContextRequest<CertificationState, String, Void>(state, reason)
            }
    }

    /**
     * The stored state at once, then every change; a refresh from the server is started, and its
     * failure leaves the stored state as it is.
     */
    fun observeStatus(context: Context): Observable<ContextRequest<CertificationState, String, Void?>> {
        val appContext = context.applicationContext
        return Observable.merge(
            statusSubject.startWith(ContextRequest<CertificationState, String, Void?>(getStatus(appContext), "")),
            refreshStatus(appContext).ignoreElements().onErrorComplete().toObservable()
        )
    }

    /**
     * Reads the name and number from a photo of the ID card's front side.
     */
    fun recognizeIdCard(context: Context, params: IDCardParams): Observable<IDCardResult> {
        return Observable.create { emitter ->
            OCR.getInstance(context.applicationContext).recognizeIDCard(params, object : OnResultListener<IDCardResult> {
                override fun onResult(result: IDCardResult) {
                    emitter.onNext(result)
                    emitter.onComplete()
                }

                override fun onError(error: OCRError) {
                    emitter.tryOnError(error)
                }
            })
        }
    }
}
