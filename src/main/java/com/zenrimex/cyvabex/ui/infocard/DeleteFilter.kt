/*
 * RxJava predicate that lets only true values through a filter.
 */
package com.zenrimex.cyvabex.ui.infocard

import io.reactivex.functions.Predicate

internal object DeleteFilter :
    Predicate<Boolean> {
    override fun test(delete: Boolean): Boolean {
        return delete
    }
}
