package com.zenrimex.cyvabex.ui.login

import io.a.d.p

/**
 * Passes only false dialog results, which open feedback.
 */
internal object CyvaBexIdLoginNavFragmentNotFeedbackFilter : p<Boolean> {
    override fun test(t: Boolean): Boolean {
        return !t
    }
}
