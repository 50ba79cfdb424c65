/*
 * Passes social login dialog choices of zero or above and drops negative ones.
 */
package com.zenrimex.cyvabex.ui.login

import io.reactivex.functions.Predicate

internal object CyvaBexIdLoginNavFragmentNonNegativeFilter : Predicate<Int> {
    override fun test(t: Int): Boolean {
        return t >= 0
    }
}
