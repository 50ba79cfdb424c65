package com.zenrimex.cyvabex.ui.login

import com.zenrimex.cyvabex.session.SessionManager
import io.a.d.f

/**
 * Resets the session after a successful CyvaBex ID login, before completion.
 */
internal object CyvaBexIdLoginNavFragmentResetConsumer : f<Boolean> {
    override fun accept(t: Boolean) {
        SessionManager.getInstance().reset()
    }
}
