/*
 * Pairs a status code and message with member data typed as nullable, so callers must check data
 * before using it.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfMemberInfoBean(
    val code: Int,
    val data: ConfMemberInfoData?,
    val message: String
)
