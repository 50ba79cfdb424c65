/*
 * Pairs a code and message with a non-null list of order records, unlike the nullable single
 * record in the info response.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfMemberOrderBean(
    val code: Int,
    val data: List<ConfMemberOrderData>,
    val message: String
)
