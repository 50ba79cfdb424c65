/*
 * Status response whose payload holds company and person certification records.
 */
package com.zenrimex.cyvabex.authentication.bean

data class CertificationStatusBean(val code: Int?, val data: CertificationStatusData?, val message: String?)
