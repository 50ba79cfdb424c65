package com.zenrimex.cyvabex.rx

import android.content.Context
import com.zenrimex.cyvabex.profile.ProfileManager
import com.cyvabex.cloud.lemon.MtcProf
import io.reactivex.Observable

/**
 * Keeps what an SMS verification gave the client.
 */
object RxSmsToken {

    /**
     * Saves the client's provision, which now holds the password that the verified code fetched,
     * and records the verified phone number; emits the context.
     */
    @JvmStatic
    fun login(context: Context, accountType: String, phoneNumber: String): Observable<Context> {
        return Observable.fromCallable {
            MtcProf.Mtc_ProfSaveProvision()
            ProfileManager.getInstance(context).setPhoneNumber(phoneNumber)
            ProfileManager.getInstance(context).setPhoneNotVerified("")
            context
        }
    }
}
