package com.zenrimex.cyvabex.ui.login

import io.a.d.p

/**
 * Drops negative picker results, so only 0 and up select a provider.
 */
internal object CyvaBexIdLoginNavFragmentNonNegativeFilter : p<Int> {
    override fun test(t: Int): Boolean {
        return t >= 0
    }
}
