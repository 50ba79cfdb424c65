/*
 * Groups one member record: ids, three Long timestamps, two Int status fields, and nested product,
 * sku and rights entities. Every field is non-null, and the rights come as a list.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class ConfMemberInfoData(
    val agreementNo: String,
    val createTime: Long,
    val expireTime: Long,
    val externalAgreementNo: String,
    val id: Int,
    val periodStatus: Int,
    val productInfoEntity: ProductInfoEntity,
    val productSkuEntity: ProductSkuEntity,
    val rightsInfoEntities: List<RightsInfoEntity>,
    val status: Int,
    val uid: String,
    val updateTime: Long
)
