package com.zenrimex.cyvabex.rx

import io.reactivex.Observable

/**
 * Account lookups of the account service.
 */
object RxAccount {

    /**
     * Emits whether an account uses the phone number (E.164, e.g. "+8613800138000") and the
     * account type to use with it ("phone").
     */
    @JvmStatic
    fun checkPhoneAccount(phoneNumber: String): Observable<Pair<Boolean, String>> {
        // The query answers 0 when the number is taken by an account, 1 when it is free.
        return UeRequests.queryAccount(phoneNumber, 1).map { Pair(it == 0, "phone") }
    }
}
