/*
 * Request body for personal real-name verification: name, ID card, mobile, photos, face data.
 */
package com.zenrimex.cyvabex.authentication.bean

class PersonCertificationBody(
    val name: String?,
    val idCard: String?,
    val mobile: String?,
    val idPhotoFront: String?,
    val idPhotoBack: String?,
    val faceRecognition: String?
)
