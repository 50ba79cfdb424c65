/*
 * One company record of fourteen nullable fields: id and status are integers, all others strings,
 * including createTime, updateTime and refuseReason.
 */
package com.zenrimex.cyvabex.authentication.bean

data class LegalizeCompanyInfo(
    val applicantIdPhotoBack: String?,
    val applicantIdPhotoFront: String?,
    val applicantName: String?,
    val businessLicense: String?,
    val businessLicenseDoc: String?,
    val companyAddress: String?,
    val companyName: String?,
    val contact: String?,
    val createTime: String?,
    val id: Int?,
    val refuseReason: String?,
    val status: Int?,
    val submitterMobile: String?,
    val updateTime: String?
)
