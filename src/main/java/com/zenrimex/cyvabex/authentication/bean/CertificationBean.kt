/*
 * Certification response: nullable numeric code, string payload and message.
 */
package com.zenrimex.cyvabex.authentication.bean

data class CertificationBean(val code: Int?, val data: String?, val message: String?)
