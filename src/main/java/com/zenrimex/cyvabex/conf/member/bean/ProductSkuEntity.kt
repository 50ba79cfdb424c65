/*
 * Immutable value describing one sellable SKU of a product: list and discount prices, participant
 * limits, platform product mapping, duration, level and a string listing status. Its one method
 * derives a cycle flag from productCode alone.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ProductSkuEntity(

    val createTime: Long,
    /**
     * 折扣价
     */
    val discountPriceAmount: Float,
    /**
     * 发起会议人数上限
     */
    val maxSender: Int,
    /**
     * 加入会议人数上限
     */
    val personLimit: Int,
    /**
     * 平台
     */
    val platform: String,
    /**
     * 平台方商品ID
     */
    val platformProductId: String,
    /**
     * 售价
     */
    val priceAmount: Float,

    val productCode: Int,
    /**
     * 商品ID
     */
    val productId: Int,
    /**
     * sku描述
     */
    val skuDesc: String,
    /**
     * skuID
     */
    val skuId: Int,
    /**
     * sku级别
     */
    val skuLevel: Int,
    /**
     * sku名称
     */
    val skuName: String,
    /**
     * sku时长
     */
    val skuTime: Int,
    /**
     * 上下架状态
     */
    val status: String
) {
    /**
     * 商品编码为0时视为有周期
     */
    fun hasCycle(): Boolean {
        // Only exactly 0 gives true; any other code, including negatives, gives false.
        return productCode == 0
    }
}
