/*
 * Holds a single platform string as its only field.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfMemberProductBody(
    val platform: String
)
