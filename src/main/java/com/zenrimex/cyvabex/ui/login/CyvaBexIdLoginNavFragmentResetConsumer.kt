package com.zenrimex.cyvabex.ui.login

import com.zenrimex.cyvabex.session.SessionManager
import io.reactivex.functions.Consumer

/**
 * Resets the session after a successful CyvaBex ID login, before completion.
 */
internal object CyvaBexIdLoginNavFragmentResetConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        SessionManager.getInstance().reset()
    }
}
