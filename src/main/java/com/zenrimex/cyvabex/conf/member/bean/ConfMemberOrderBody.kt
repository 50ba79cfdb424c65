/*
 * Carries a page number and page size with a uid, and the class applies no range checks to them.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfMemberOrderBody(
    val pageNum: Int,
    val pageSize: Int,
    val uid: String
)
