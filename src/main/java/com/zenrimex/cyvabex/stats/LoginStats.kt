/*
 * Sends one analytics event for each step of the phone login page through EventTracker; each
 * public method fixes the action name and adds its own key-value extras.
 */
package com.zenrimex.cyvabex.stats

import android.content.Context
import com.zenrimex.cyvabex.analytics.EventTracker

/**
 * Analytics events of the phone login page: the event "phoneLogin" with the step in "action".
 */
object LoginStats {

    @JvmStatic
    fun onPhoneLoginShown(context: Context?) = track(context, "show")

    @JvmStatic
    fun onLoginStart(context: Context?) = track(context, "loginStart")

    @JvmStatic
    fun onLoginSuccess(context: Context?) = track(context, "loginSuccess")

    @JvmStatic
    fun onLoginFail(context: Context?, code: Int) = track(context, "loginFail", "code", code.toString())

    @JvmStatic
    fun onFetchTokenStart(context: Context?) = track(context, "fetchTokenStart")

    @JvmStatic
    fun onFetchTokenEnd(context: Context?) = track(context, "fetchTokenEnd")

    @JvmStatic
    fun onFetchTokenNetworkError(context: Context?) = track(context, "fetchTokenNetworkError")

    @JvmStatic
    fun onForgotPasswordStart(context: Context?, type: String) = track(context, "forgotPassword", "type", type)

    /**
     * The membership result goes out as the text true or false under the key result.
     */
    @JvmStatic
    fun onMembershipChecked(context: Context?, isMember: Boolean, type: String) =
        track(context, "membershipChecked", "type", type, "result", isMember.toString())

    /**
     * pairs alternate key and value and follow the action pair; onLoginFail(context, 3), for
     * example, sends action loginFail and code 3. A null context drops the event without an error.
     */
    private fun track(context: Context?, action: String, vararg pairs: String) {
        if (context == null) {
            return
        }
        EventTracker.trackEventPairs(context, "phoneLogin", "action", action, *pairs)
    }
}
