/*
 * Immutable value holding one product's ID, name, copy text, description, creation time and
 * integer status.
 */
package com.zenrimex.cyvabex.conf.member.bean

/**
 * Equality and hashing cover all six fields.
 */
data class ProductInfoEntity(

    /**
     * 创建时间
     */
    val createTime: Long,
    /**
     * 产品文案
     */
    val productCopywriting: String,
    /**
     * 产品描述
     */
    val productDesc: String,
    /**
     * 产品ID
     */
    val productId: Int,
    /**
     * 产品名称
     */
    val productName: String,
    /**
     * 产品状态
     */
    val status: Int
)
