/*
 * Immutable value for one rights entry: ID, code, name, integer status and creation time.
 */
package com.zenrimex.cyvabex.conf.member.bean

data class RightsInfoEntity(

    /**
     * 创建时间
     */
    val createTime: Long,
    /**
     * 权益编码
     */
    val rightsCode: Int,
    /**
     * 权益ID
     */
    val rightsId: Int,
    /**
     * 权益名称
     */
    val rightsName: String,
    /**
     * 状态
     */
    val status: Int
)
