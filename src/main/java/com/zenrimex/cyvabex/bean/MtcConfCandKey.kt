/*
 * Conference candidate pairing a participant's display name with a user ID.
 */
package com.zenrimex.cyvabex.bean

data class MtcConfCandKey(
    val MtcConfDisplayNameKey: String,
    val MtcConfInfoUserIdKey: String
)
