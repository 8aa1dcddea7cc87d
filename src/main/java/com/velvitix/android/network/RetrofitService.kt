/*
 * Builds Retrofit implementations of ApiService, one per backend base URL, each created on first
 * read of its lazy property. Each Retrofit converts bodies with Gson and gets its own
 * OkHttpClient, which limits a whole call to two minutes. The client sends every request through
 * HeaderIntercepter, which stamps session and app headers, and then through
 * HostOverride.Interceptor.
 */
package com.velvitix.android.network

import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.versionCode
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitService {

    companion object {
        private const val TEST_BASE_CHAT = "https://test.chatapp.example"
        private const val BASE_CHAT_TEST_NEW = "https://bot.service.example/"
        private const val BASE_TEST_DM = "https://dm-test.api.example/"
        private const val BASE_VELVITIX_QNATEST = "https://bottest.service.example"
        private const val BASE_VELVITIX_FEEDTEST = "https://feedtest.service.example/"
        private const val BASE_VELVITIX_NEW = "https://groups.service.example/"
        private const val BASE_NEARGROUP_TEST = "http://groups-test.service.example/"
        private const val BASE_URL_LOG = "https://log.api.example/"
        private const val BASE_NG_ROCK = "https://tunnel-1.example"
        private const val BASE_URL = "https://main.api.example/"
        // Base URLs come from the stored version check, with fixed fallbacks.
        private val BASE_URL_FEED = (sessionManager.getCheckAppVersion()?.feedBaseUrl)?:"http://feed.service.example/"
       private val BASE_NEARGROUP = (sessionManager.getCheckAppVersion()?.ngappBaseUrl)?:"http://groupsapp.service.example/"

        private  val BASE_CHAT_LIVE =(sessionManager.getCheckAppVersion()?.botBaseUrl)?:"http://bot.service.example/"

        const val BASE_UTILITY = "https://utility.service.example"
        private const val BASE_PAYMENT_TEST = "http://pre-prod.service.example/"
        private const val BASE_PAYMENT = "https://tunnel-2.example/"
    }


    /**
     * Lazy means the Retrofit and client are built on first access and then reused by this
     * RetrofitService instance.
     */
    val apiService: ApiService by lazy {
        getServiceApi(getRetrofit(BASE_URL))
    }

    val apiFeed: ApiService by lazy {
        getServiceApi(getRetrofit(BASE_URL_FEED))
    }
    val apiLog : ApiService by lazy {
        getServiceApi(getRetrofit(BASE_URL_LOG))
    }
    val nearGroupBase: ApiService by lazy {
        getServiceApi(getRetrofit(BASE_NEARGROUP))
    }
    val neargroupTest: ApiService by lazy {
        getServiceApi(getRetrofit(BASE_NEARGROUP_TEST))
    }
    val liveBaseChat: ApiService by lazy {
        getServiceApi(getRetrofit(BASE_CHAT_LIVE))
    }


    private fun getClient(): OkHttpClient {
        // Interceptors run in the order they are added, so HostOverride.Interceptor receives
        // requests that already carry the headers.
        return OkHttpClient.Builder().addInterceptor(HeaderIntercepter()).callTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(HostOverride.Interceptor())
            .build()
    }

    fun getServiceApi(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }


    /**
     * Every call builds a new OkHttpClient through getClient, so Retrofits share no client.
     */
    fun getRetrofit(baseurl: String): Retrofit {
        return Retrofit.Builder().baseUrl(baseurl).addConverterFactory(GsonConverterFactory.create())
            .client(getClient()).build()
    }

    class HeaderIntercepter : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The user data is read again on each request, so the headers follow the current
            // session. If the user data or the field is null, toString() sends the literal text
            // "null". addHeader appends and does not replace a header with the same name.
            val request = chain.request()
                .newBuilder()
                .addHeader(
                    "Content-Type",
                    "application/json; charset=utf-8"
                )
                .addHeader("User-Type", "android")
                .addHeader("User-Id", sessionManager.getUserData()?.userDetails?.playerId.toString())
                .addHeader(
                    "Auth-Token",
                    sessionManager.getUserData()?.authentication?.signature.toString()
                )
                .addHeader("Version-Code", versionCode.toString())
                .build()

            return chain.proceed(request)
        }
    }


}
