/*
 * Wraps one uid string in an immutable value with generated equality and copy.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfMemberInfoBody(
    val uid: String
)
