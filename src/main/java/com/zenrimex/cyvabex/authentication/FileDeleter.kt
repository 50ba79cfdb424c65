/*
 * Maps a file path to the Boolean result of deleting that file.
 */
package com.zenrimex.cyvabex.authentication

import io.reactivex.functions.Function
import java.io.File

internal object FileDeleter : Function<String, Boolean> {
    override fun apply(t: String): Boolean {
        return File(t).delete()
    }
}
