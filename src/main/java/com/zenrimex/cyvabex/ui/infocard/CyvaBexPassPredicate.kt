/*
 * Returns the Boolean unchanged, so a filter keeps only true values.
 */
package com.zenrimex.cyvabex.ui.infocard

import io.reactivex.functions.Predicate

internal object CyvaBexPassPredicate : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean = t
}
