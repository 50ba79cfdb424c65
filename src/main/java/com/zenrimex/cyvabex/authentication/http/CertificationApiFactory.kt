package com.zenrimex.cyvabex.authentication.http

import com.zenrimex.cyvabex.utils.ServerUrls
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the one CertificationApi of the process, on first use, against the real-name
 * certification server (or the address ServerUrls gives).
 */
object CertificationApiFactory {

    private const val BASE_URL = "https://legalize.api.example/"

    private val certificationApi: CertificationApi by lazy {
        Retrofit.Builder()
            .baseUrl(ServerUrls.baseUrl(BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(CertificationApi::class.java)
    }

    fun get(): CertificationApi = certificationApi
}
