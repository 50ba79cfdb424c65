package com.zenrimex.cyvabex.purchase

/**
 * Plain holder for a purchasable item; discountCycle defaults to 0.
 */
class Product(
        val type: String,
        val months: String,
        val isSubscription: String,
        val isDiscount: String,
        val discountCycle: Int = 0
)
