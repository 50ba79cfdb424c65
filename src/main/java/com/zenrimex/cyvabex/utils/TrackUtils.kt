package com.zenrimex.cyvabex.utils

/**
 * Tracking helpers.
 */
object TrackUtils {

    /**
     * The "from" value of an event: the screen the user came from, "other" when it is not known.
     */
    fun getFrom(from: String?): String = if (from.isNullOrEmpty()) "other" else from
}
