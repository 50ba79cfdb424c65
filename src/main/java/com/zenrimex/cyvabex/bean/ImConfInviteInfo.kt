package com.zenrimex.cyvabex.bean

/**
 * 在线会议邀请聊天的信息
 */
data class ImConfInviteInfo(
    val confVideo: Int,
    val MtcConfNumberKey: String,
    val MtcConfCandListKey: List<MtcConfCandKey>,
    val GroupName: String,
    val GroupUid: String
)
