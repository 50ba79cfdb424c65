package com.zenrimex.cyvabex.ui.login

import com.zenrimex.cyvabex.session.SessionManager
import io.a.d.f

/**
 * Resets the session after a successful social login, before sign-up opens.
 */
internal object CyvaBexIdLoginNavFragmentClearConsumer : f<Boolean> {
    override fun accept(t: Boolean) {
        SessionManager.getInstance().reset()
    }
}
