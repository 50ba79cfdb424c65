package com.zenrimex.cyvabex.ui.login

import io.a.d.g
import io.a.l
import io.a.q

/**
 * Ends the empty-ID path with no value, so nothing navigates.
 */
internal object CyvaBexIdLoginNavFragmentEmptyLoginMapper : g<Boolean, q<out String>> {
    override fun apply(t: Boolean): q<out String> {
        return l.empty<String>()
    }
}
