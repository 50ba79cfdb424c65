/*
 * Wraps a single order id string as an immutable value.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfDeleteOrderBody(
    val orderId: String
)
