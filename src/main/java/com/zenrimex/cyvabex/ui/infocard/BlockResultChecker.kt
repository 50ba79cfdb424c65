/*
 * Passes true through unchanged and fails the stream on false, so only a successful block reaches
 * downstream.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.errors.MtcException
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Function

// Turns a failed block into an MtcException error.
internal class BlockResultChecker private constructor() : Function<Boolean, Boolean> {
    /**
     * Inside map, the exception thrown here is caught by the operator and sent downstream as
     * onError.
     */
    override fun apply(t: Boolean): Boolean = if (!t) throw Exceptions.propagate(MtcException()) else true

    companion object {
        val INSTANCE = BlockResultChecker()
    }
}
