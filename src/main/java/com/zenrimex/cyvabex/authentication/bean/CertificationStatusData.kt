/*
 * Pairs a nullable list of company records with one nullable person record.
 */
package com.zenrimex.cyvabex.authentication.bean

data class CertificationStatusData(
    val legalizeCompanyInfo: List<LegalizeCompanyInfo>?,
    val legalizePersonInfo: LegalizePersonInfo?
)
