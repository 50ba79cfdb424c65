/*
 * Passes only false dialog results, which are the ones that open the feedback screen.
 */
package com.zenrimex.cyvabex.ui.login

import io.reactivex.functions.Predicate

internal object CyvaBexIdLoginNavFragmentNotFeedbackFilter : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean {
        return !t
    }
}
