/*
 * Declares the Retrofit endpoints for conference membership: creating, paying for, listing and
 * deleting orders, and reading member and product info. Each call POSTs its body object to a path
 * relative to the base URL of the Retrofit instance that creates this interface. It returns an
 * Observable of the decoded response, and nothing is sent until that Observable is subscribed.
 */
package com.zenrimex.cyvabex.conf.member.http

import com.zenrimex.cyvabex.conf.member.bean.ConfCreateOrderBody
import com.zenrimex.cyvabex.conf.member.bean.ConfDeleteOrderBody
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberInfoBean
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberInfoBody
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderBean
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderBody
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberProductBean
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberProductBody
import com.zenrimex.cyvabex.conf.member.bean.ConfOrderBean
import com.zenrimex.cyvabex.conf.member.bean.ConfPurchaseOrderBody
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * createOrder, purchase and deleteOrder all decode into ConfOrderBean, so callers can tell their
 * results apart only by which call they made.
 */
interface ConfMemberApi {
    /**
     * 生成订单
     */
    @POST("userorder/create")
    fun createOrder(@Body confCreateOrderBody: ConfCreateOrderBody): Observable<ConfOrderBean>

    /**
     * 信息
     */
    @POST("usermenber/info")
    fun getConfMemberInfo(@Body confMemberInfoBody: ConfMemberInfoBody): Observable<ConfMemberInfoBean>

    /**
     * 产品信息
     */
    @POST("product/info")
    fun getProduct(@Body confMemberProductBody: ConfMemberProductBody): Observable<ConfMemberProductBean>

    /**
     * 订单列表
     */
    @POST("userorder/orderlist")
    fun getOrderList(@Body confMemberOrderBody: ConfMemberOrderBody): Observable<ConfMemberOrderBean>

    /**
     * 支付结果
     */
    @POST("userorder/pay")
    fun purchase(@Body confPurchaseOrderBody: ConfPurchaseOrderBody): Observable<ConfOrderBean>

    /**
     * 删除订单
     */
    @POST("userorder/deleteorder")
    fun deleteOrder(@Body confDeleteOrderBody: ConfDeleteOrderBody): Observable<ConfOrderBean>

}
