/*
 * Groups six required, non-null order values into one immutable data class with generated
 * equality, hashing and copy.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfCreateOrderBody(
    val mobile: String,
    val payPlatform: String,
    val productCode: Int,
    val skuId: Int,
    val uid: String,
    val ip: String
)
