package com.zenrimex.cyvabex.ui.login

import io.a.d.p

/**
 * Passes only true results from the invalid-ID dialog.
 */
internal object CyvaBexIdLoginNavFragmentGotItFilter : p<Boolean> {
    override fun test(t: Boolean): Boolean {
        return t
    }
}
