/*
 * Retrofit service declaring the real-name verification endpoints, each returning an RxJava
 * Observable that emits the parsed response once subscribed. Status queries post a
 * CertificationStatusBody. Personal and enterprise submissions post different body types to the
 * same receive path.
 */
package com.zenrimex.cyvabex.authentication.http

import com.zenrimex.cyvabex.authentication.bean.CertificationBean
import com.zenrimex.cyvabex.authentication.bean.CertificationStatusBean
import com.zenrimex.cyvabex.authentication.bean.CertificationStatusBody
import com.zenrimex.cyvabex.authentication.bean.EnterpriseCertificationBody
import com.zenrimex.cyvabex.authentication.bean.PersonCertificationBody

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface CertificationApi {

    /**
     * 查询实名认证状态
     */
    @POST("/legalize/status")
    fun getCertificationStatus(@Body reqBody: CertificationStatusBody): Observable<CertificationStatusBean>

    /**
     * 个人实名认证
     */
    @POST("/legalize/info/receive")
    fun personalCertification(@Body reqBody: PersonCertificationBody): Observable<CertificationBean>

    /**
     * 企业实名认证
     */
    @POST("/legalize/info/receive")
    fun enterpriseCertification(@Body reqBody: EnterpriseCertificationBody): Observable<CertificationBean?>?
}
