/*
 * Plain class rather than a data class, so no generated equals, copy or toString; all eleven
 * fields are nullable strings.
 */
package com.zenrimex.cyvabex.authentication.bean

class EnterpriseCertificationBody(
    val companyName: String?,
    val companyAddress: String?,
    val contact: String?,
    val businessLicense: String?,
    val businessLicenseDoc: String?,
    val idPhotoFront: String?,
    val idPhotoBack: String?,
    val faceRecognition: String?,
    val applicantName: String?,
    val applicantIdCard: String?,
    val submitterMobile: String?
)
