package com.zenrimex.cyvabex.rx

import android.app.Activity
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.helpers.ApiClientHelper
import com.cyvabex.R
import com.cyvabex.cloud.lemon.Mtc
import com.cyvabex.ui.MtcNotify
import com.cyvabex.cloud.lemon.MtcUe
import com.cyvabex.ui.MtcDelegate
import io.reactivex.Observable
import org.json.JSONObject

/**
 * Asks the account service to send a verification code by SMS to a phone number. Each stream
 * emits the type of the code that was sent (1: SMS) and completes, or fails with an MtcException
 * carrying the service's reason (e.g. 3002 or 3003 for too many requests), -102 when the request
 * could not be made.
 */
object RxSmsCode {

    private const val CODE_TYPE_SMS = 1

    /**
     * The first code of a verification. usage is one of the ApiClientHelper USAGE_TYPE values.
     */
    @JvmStatic
    fun send(activity: Activity, phoneNumber: String, usage: Int): Observable<Int> {
        return request(activity, phoneNumber, usage, 0)
    }

    /**
     * Another code for the same verification.
     */
    @JvmStatic
    fun resend(activity: Activity, phoneNumber: String, usage: Int): Observable<Int> {
        return request(activity, phoneNumber, usage, MtcDelegate.requestCount++)
    }

    private fun request(activity: Activity, phoneNumber: String, usage: Int, retry: Int): Observable<Int> {
        return Observable.create { emitter ->
            val template = activity.getString(R.string.Verification_code_received_description_format, "%s", MtcDelegate.getAppName())
            val cookie = MtcNotify.addCallback { name, notified, param ->
                MtcNotify.removeCallback(notified.toLong())
                if ("MtcUeRequestAuthCodeOkNotification" == name) {
                    MtcDelegate.recordRequest(activity)
                    emitter.onNext(CODE_TYPE_SMS)
                    emitter.onComplete()
                } else {
                    val reason = try {
                        JSONObject(param).optInt("MtcUeReasonKey", -1)
                    } catch (e: Exception) {
                        -1
                    }
                    emitter.tryOnError(MtcException(reason))
                }
            }
            val ret = MtcUe.Mtc_UeRequestAuthCode(ApiClientHelper.getMtcUeRequestType(usage), cookie.toLong(), 1,
                phoneNumber, 2000, retry, "sms", template, MtcDelegate.resolveAppName(activity))
            if (ret != Mtc.ZOK) {
                MtcNotify.removeCallback(cookie.toLong())
                emitter.tryOnError(MtcException(-102))
            }
        }
    }
}
