/*
 * Keeps names with at least one non-whitespace character; empty and all-space strings are filtered
 * out.
 */
package com.zenrimex.cyvabex.ui.infocard

import io.reactivex.functions.Predicate

internal object NonBlankNamePredicate : Predicate<String> {
    override fun test(t: String): Boolean = !t.isBlank()
}
