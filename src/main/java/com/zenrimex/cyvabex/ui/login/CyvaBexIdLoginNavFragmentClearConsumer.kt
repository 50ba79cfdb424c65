/*
 * Resets the shared session on every value it receives and ignores the Boolean. The social login
 * chain calls it after a successful server login.
 */
package com.zenrimex.cyvabex.ui.login

import com.zenrimex.cyvabex.session.SessionManager
import io.reactivex.functions.Consumer

internal object CyvaBexIdLoginNavFragmentClearConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        SessionManager.getInstance().reset()
    }
}
