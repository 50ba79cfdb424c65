/*
 * Maps every Boolean to false whatever its value, so downstream only ever sees false.
 */
package com.zenrimex.cyvabex.ui.infocard

import io.reactivex.functions.Function

internal object AlwaysFalseMapper : Function<Boolean, Boolean> {
    override fun apply(t: Boolean): Boolean = false
}
