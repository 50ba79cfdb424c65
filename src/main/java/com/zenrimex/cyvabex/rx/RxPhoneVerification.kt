package com.zenrimex.cyvabex.rx

import com.zenrimex.cyvabex.App
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.ProfileManager
import io.reactivex.Observable

/**
 * Records how a phone number is verified.
 */
object RxPhoneVerification {

    /**
     * Stores accountType (e.g. "verifiedPhone") as the account type of the phone number and clears
     * its not-verified mark; emits true.
     */
    @JvmStatic
    fun markVerified(accountType: String, phoneNumber: String): Observable<Boolean> {
        return Observable.fromCallable {
            val context = App.getContext()
            JTProfileManager.edit(context).setAccountType(accountType).apply()
            ProfileManager.getInstance(context).setPhoneNotVerified("")
            true
        }
    }
}
