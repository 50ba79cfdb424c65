/*
 * Holds an order id together with a payment platform string.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfPurchaseOrderBody(
    val orderId: String,
    val payPlatform: String
)
