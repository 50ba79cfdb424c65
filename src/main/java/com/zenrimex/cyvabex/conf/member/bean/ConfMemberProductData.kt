/*
 * Describes one product with its texts, status and creation time, plus nested lists of sku and
 * rights entities.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfMemberProductData(
    val createTime: Long,
    val productCopywriting: String,
    val productDesc: String,
    val productId: Int,
    val productName: String,
    val productSkuEntities: List<ProductSkuEntity>,
    val rightsInfoEntities: List<RightsInfoEntity>,
    val status: Int
)
