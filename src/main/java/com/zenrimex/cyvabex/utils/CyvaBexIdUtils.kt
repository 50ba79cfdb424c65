package com.zenrimex.cyvabex.utils

import android.content.Context

/**
 * CyvaBex ID checks as error codes: the codes and messages of UsernameValidator (0 valid, 1 taken,
 * 2 too short, 3 too long, 4 illegal characters, 5 not starting with a letter, 6 network error;
 * -1 for an empty id).
 */
object CyvaBexIdUtils {

    /**
     * Checks the id locally: 0 when it is valid, else its error code. With longIdSupported an id
     * needs 6 characters instead of 3.
     */
    @JvmStatic
    fun check(context: Context, id: String, longIdSupported: Boolean): Int {
        val validator = UsernameValidator.getInstance()
        return if (validator.validate(context, id, longIdSupported)) UsernameValidator.VALID else validator.errorCode
    }

    /**
     * The message of an error code for the id, or null for an empty id (-1).
     */
    @JvmStatic
    fun getErrorMessage(context: Context, errorCode: Int, id: String): String? {
        val validator = UsernameValidator.getInstance()
        validator.errorCode = errorCode
        return validator.getErrorMessage(context, id)
    }
}
