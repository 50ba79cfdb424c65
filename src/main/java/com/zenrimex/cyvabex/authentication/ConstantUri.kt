/*
 * Maps any Boolean to the fixed Uri given at construction, ignoring the input.
 */
package com.zenrimex.cyvabex.authentication

import android.net.Uri
import io.reactivex.functions.Function

internal class ConstantUri(val uri: Uri) : Function<Boolean, Uri> {
    override fun apply(t: Boolean): Uri {
        return uri
    }
}
