/*
 * Passes only true values. The invalid-ID dialog uses it to keep its got-it result.
 */
package com.zenrimex.cyvabex.ui.login

import io.reactivex.functions.Predicate

internal object CyvaBexIdLoginNavFragmentGotItFilter : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean {
        return t
    }
}
