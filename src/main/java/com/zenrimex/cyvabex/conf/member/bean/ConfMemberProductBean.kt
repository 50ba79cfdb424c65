/*
 * Wraps a list of product entries with a status code and message.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfMemberProductBean(
    val code: Int,
    val data: List<ConfMemberProductData>,
    val message: String
)
