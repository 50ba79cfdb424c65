/*
 * Response data for a real-name verification record: status, refusal reason and timestamps.
 */
package com.zenrimex.cyvabex.authentication.bean

data class LegalizePersonInfo(
    val createTime: String?,
    val id: Int?,
    val mobile: String?,
    val refuseReason: String?,
    val status: Int?,
    val updateTime: String?
)
