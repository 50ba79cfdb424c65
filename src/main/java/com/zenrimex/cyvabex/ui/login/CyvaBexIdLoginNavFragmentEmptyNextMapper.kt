/*
 * Maps any got-it result to an empty String stream, so the invalid-ID branch of forgot-password
 * ends without emitting an ID for navigation.
 */
package com.zenrimex.cyvabex.ui.login

import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal object CyvaBexIdLoginNavFragmentEmptyNextMapper : Function<Boolean, ObservableSource<out String>> {
    override fun apply(t: Boolean): ObservableSource<out String> {
        return Observable.empty<String>()
    }
}
