package com.zenrimex.cyvabex.rx

import android.app.Activity
import android.content.Context
import com.zenrimex.cyvabex.error.CodedException
import com.zenrimex.cyvabex.errors.MtcException
import io.reactivex.Observable

/**
 * Checks an SMS verification code with the account service.
 */
object RxSmsVerify {

    /**
     * The client profile of the account must be open. The code, of type codeType (1: SMS; retry
     * counts the earlier attempts), fetches the account's password; emits the activity's context
     * once it is fetched. A wrong code fails with MtcException 2, an expired one with 3.
     * accountType is "phone" or "verifiedPhone"; account is the phone number of the account.
     */
    @JvmStatic
    fun verify(activity: Activity?, phoneNumber: String, code: String, codeType: Int, retry: Int,
               accountType: String, account: String): Observable<Context> {
        val context: Context = activity ?: return Observable.error(MtcException(-102))
        val idType = if (accountType == "phone") 1 else 17
        return UeRequests.fetchPassword(code, idType, account)
            .map { context }
            .onErrorResumeNext { t: Throwable ->
                Observable.error(if (t is CodedException && t !is MtcException) MtcException(t.code, t.message) else t)
            }
    }
}
