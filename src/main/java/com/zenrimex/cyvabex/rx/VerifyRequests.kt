package com.zenrimex.cyvabex.rx

import android.app.Activity
import com.zenrimex.cyvabex.errors.MtcException
import io.reactivex.Observable

/**
 * SMS codes that authorize a request of the account service, such as binding a phone number.
 */
object VerifyRequests {

    /**
     * Emits the code as the auth code of the request it was sent for (usage, e.g. 3: adding a
     * relationship, for the account of accountType). The service checks it when the request is
     * made; a code that cannot be one (not 4 to 8 digits) fails here with MtcException 2, like a
     * wrong code. serial is the number of the code request that sent it.
     */
    @JvmStatic
    fun verify(activity: Activity?, phoneNumber: String, code: String, serial: Int, usage: Int,
               accountType: String, account: String): Observable<String> {
        return Observable.fromCallable {
            if (!code.matches(Regex("\\d{4,8}"))) {
                throw MtcException(2)
            }
            code
        }
    }
}
