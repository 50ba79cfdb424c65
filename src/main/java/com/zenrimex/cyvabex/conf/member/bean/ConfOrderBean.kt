/*
 * Pairs a code and message with a single string payload.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfOrderBean(
    val code: Int,
    val data: String,
    val message: String
)
