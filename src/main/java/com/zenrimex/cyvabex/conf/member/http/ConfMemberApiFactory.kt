package com.zenrimex.cyvabex.conf.member.http

import com.zenrimex.cyvabex.utils.ServerUrls
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the one ConfMemberApi of the process, on first use, against the meeting membership
 * server (or the address ServerUrls gives).
 */
object ConfMemberApiFactory {

    private const val BASE_URL = "https://member.api.example/"

    private val confMemberApi: ConfMemberApi by lazy {
        Retrofit.Builder()
            .baseUrl(ServerUrls.baseUrl(BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ConfMemberApi::class.java)
    }

    fun getApi(): ConfMemberApi = confMemberApi
}
