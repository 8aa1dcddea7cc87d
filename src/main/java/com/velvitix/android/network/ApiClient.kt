/*
 * Builds the app's Retrofit ApiService instances, each bound to one backend base URL and one of
 * several OkHttp client setups. Each lazily created property calls createService on a Retrofit
 * from one of four builders: createRetrofit (long timeouts), createLimitRetrofit (timeouts from
 * remote config), createS3Retrofit (short timeouts, fixed bucket host) or createTrustAllRetrofit
 * (basic-auth header, no certificate or host name checks). All but the trust-all client run
 * AuthHeaderInterceptor, then HostOverride.Interceptor, on every request. Base URLs live in the
 * companion object; most are read once from BaseApplication.appHelper's checkAppVersion, with
 * fixed fallbacks, and several getters pass the stored value through HostOverride.apply on each
 * read.
 */
package com.velvitix.android.network

import android.util.Base64
import com.velvitix.android.utils_new.BaseApplication
import com.velvitix.android.utils_new.ServiceLocator
import java.io.IOException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    /**
     * Each call builds a new Retrofit and a new long-timeout OkHttpClient, so services made from
     * separate calls share no connection pool or dispatcher.
     */
    fun createRetrofit(baseurl: String) =
        Retrofit.Builder().baseUrl(baseurl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(createLongTimeoutClient())
            .build()

    /**
     * Retrofit.create returns a dynamic proxy of ApiService; the base URL and client come entirely
     * from the Retrofit passed in.
     */
    fun createService(retrofit: Retrofit) =
        retrofit.create(ApiService::class.java)


    /**
     * The host is fixed here rather than taken from the companion, and the short-timeout client
     * means a download must connect within 1 s and finish within 12 s overall.
     */
    private fun createS3Retrofit(
    ): Retrofit {
        return Retrofit.Builder().addConverterFactory(
            GsonConverterFactory.create()
        ).client(createShortTimeoutClient()).baseUrl("https://audio-bucket.example/").build()
    }

    /**
     * The trust-all client uses this in place of AuthHeaderInterceptor, so its requests carry none
     * of the user or version headers.
     */
    class BasicAuthInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val origin: Request = chain.request()
            var mRequest = origin.newBuilder()
                .addHeader("Content-Type", "application/json; charset=utf-8")

            var credentials = "OPENVIDUAPP" + ":" + "YOUR_OPENVIDU_SECRET"
            // NO_WRAP keeps the Base64 output on one line; a line break inside a header value
            // would make OkHttp reject the header.
            var base64EncodedCredentials = Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
            mRequest = mRequest.addHeader("Authorizationn", "Basic $base64EncodedCredentials")
            return chain.proceed(mRequest.build())
        }
    }

    /**
     * This is the only client here that sets no timeouts, so OkHttp's default timeouts apply to
     * openViduApi.
     */
    private fun createTrustAllRetrofit(baseurl: String): Retrofit{
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(createTrustAllClientBuilder().build())
            .baseUrl(baseurl)
            .build()
    }

    /**
     * Used by createRetrofit and so by most services: the 3-minute call timeout caps the whole
     * exchange, including redirects and retries, while any single read or write may stall for up
     * to 1 minute.
     */
    private fun createLongTimeoutClient() = OkHttpClient.Builder()
        .addInterceptor(AuthHeaderInterceptor())
        .addInterceptor(HostOverride.Interceptor())
        .callTimeout(3, TimeUnit.MINUTES)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(1, TimeUnit.MINUTES)
        .writeTimeout(1, TimeUnit.MINUTES)
        .build()

    /**
     * Connect and write timeouts of 1 s leave little room on slow networks; the 12 s call timeout
     * bounds each whole download request.
     */
    private fun createShortTimeoutClient() = OkHttpClient.Builder()
        .addInterceptor(AuthHeaderInterceptor())
        .addInterceptor(HostOverride.Interceptor())
        .callTimeout(12, TimeUnit.SECONDS)
        .connectTimeout(1, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(1, TimeUnit.SECONDS)
        .build()

    // Accepts every certificate and every host name
    private fun createTrustAllClientBuilder() : OkHttpClient.Builder {
        // Any failure while setting up the SSL context is rethrown unchecked, so it surfaces at
        // the first access of openViduApi, inside its lazy initializer.
        try {
            // Create a trust manager that does not validate certificate chains
            val trustAllCerts = arrayOf<TrustManager>(TrustAllTrustManager())

            val sslContext = SSLContext.getInstance("SSL")
            // Passing null key managers means no client certificate is presented; the trust
            // managers are the single TrustAllTrustManager.
            sslContext.init(null, trustAllCerts, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory

            val builder = OkHttpClient.Builder()
            builder.addInterceptor(BasicAuthInterceptor())
            builder.addInterceptor(HostOverride.Interceptor())
            // OkHttp needs the trust manager alongside the socket factory; index 0 is the
            // TrustAllTrustManager just created, so the cast holds.
            builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
            // Every host name is accepted, so any certificate from any host completes the
            // handshake.
            builder.hostnameVerifier(TrustAllHostnameVerifier)

            // Returned unbuilt; createTrustAllRetrofit calls build().
            return builder
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * Same as createRetrofit, except the client's timeouts come from the remote payment-per-minute
     * setting.
     */
    private fun createLimitRetrofit(baseurl: String) =
    Retrofit.Builder().baseUrl(baseurl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(createMediumTimeoutClient())
        .build()

    // Timeouts are derived from the configured call timeout
    private fun createMediumTimeoutClient(): OkHttpClient {
        // Read on each client build; a null appHelper, checkAppVersion or value falls back to 30
        // seconds.
        val timeout =
            BaseApplication.appHelper?.checkAppVersion?.paymentPerMinTimeout ?: 30
        // Half the call timeout, using integer division on Long: 30 gives 15.
        val rwopsTimeout = (timeout.toLong()) / 2

        // With the default of 30: call 30 s, connect 10 s, read 15 - 6 = 9 s, write 15 - 4 = 11 s.
        return OkHttpClient.Builder()
            .addInterceptor(AuthHeaderInterceptor())
            .addInterceptor(HostOverride.Interceptor())
            .callTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(rwopsTimeout - 6, TimeUnit.SECONDS)
            .writeTimeout(rwopsTimeout - 4, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Kotlin's lazy is synchronized by default, so the Retrofit and client are built once, on
     * first access, and reused afterward; the base URL is whatever mainUrl holds at that moment.
     */
    val nearBySearch: ApiService by lazy {
        createService(
            createRetrofit(
                mainUrl
            )
        )
    }


    /**
     * Same backend as nearBySearch, but with the medium-timeout client, whose timeouts are fixed
     * when this property is first read.
     */
    val nearBySearchLimit: ApiService by lazy {
        createService(
            createLimitRetrofit(
                mainUrl
            )
        )
    }
    val downloadApi: ApiService by lazy {
        createService(
            createS3Retrofit()
        )
    }

    /**
     * The base URL is fixed here and does not go through the companion.
     */
    val appApi: ApiService by lazy {
        createService(
            createRetrofit(
                "https://app-api.example/"
            )
        )
    }

    /**
     * feedUrl is private to the companion and fixed when the companion initialises.
     */
    val feedApi by lazy {
        createService(
            createRetrofit(
                feedUrl
            )
        )
    }

    private val feedApiEU by lazy {
        createService(
            createRetrofit(
                "https://log-api.example/"
            )
        )
    }

    /**
     * feedBackupUrl prefers the same feedBaseUrl as feedUrl, so both services reach the same host
     * unless that value is missing; only then do they fall back to different hosts.
     */
    val subscribeApi by lazy {
        createService(
            createRetrofit(
            	feedBackupUrl
            )
        )
    }

    /**
     * Same botUrl and client setup as chatApi below, but a separate instance with its own client.
     */
    val chatLiveApi: ApiService by lazy { createService(createRetrofit(botUrl)) }
    // to send HTTP request to WatchTogether
    val watchTogetherApi: ApiService by lazy { createService(createRetrofit(watchTogetherUrl)) }

    // to send HTTP request to rooms micro-service
    val roomsApi: ApiService by lazy { createService(createRetrofit(roomsApiUrl)) }

    private val getShareCount by lazy {
        createService(createRetrofit(testUrl))
    }

    // to send HTTP request to the OpenVidu server
    val openViduApi: ApiService by lazy { createService(createTrustAllRetrofit(awsApiUrl)) }

    // The services the app/network/api wrappers ask for, each on the backend that serves its
    // endpoints: the main API (mainUrl), the feed service (feedUrl), the bot service (botUrl) and
    // the rooms micro-service (roomsApiUrl). Endpoints that take an @Url ignore the base URL.
    val userApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    /**
     * Same setup as userApi above; each of these lazies still builds its own Retrofit and
     * OkHttpClient on first access.
     */
    val mainApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val api: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val apiService: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val accountApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val authApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val scheduleApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val coinsApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val profileApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val versionApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }
    val uploadApi: ApiService by lazy { createService(createRetrofit(mainUrl)) }

    /**
     * Bound to feedUrl, the feed service host fixed at companion initialisation.
     */
    val gameApi: ApiService by lazy { createService(createRetrofit(feedUrl)) }
    val friendsApi: ApiService by lazy { createService(createRetrofit(feedUrl)) }
    val purchaseApi: ApiService by lazy { createService(createRetrofit(feedUrl)) }
    val replyApi: ApiService by lazy { createService(createRetrofit(feedUrl)) }
    val blockApi: ApiService by lazy { createService(createRetrofit(feedUrl)) }
    val facebookApi: ApiService by lazy { createService(createRetrofit(feedUrl)) }

    /**
     * Bound to botUrl, which has no custom getter, so it is used exactly as stored.
     */
    val chatApi: ApiService by lazy { createService(createRetrofit(botUrl)) }
    val conversationApi: ApiService by lazy { createService(createRetrofit(botUrl)) }
    val chatRequestApi: ApiService by lazy { createService(createRetrofit(botUrl)) }

    /**
     * roomsApiUrl has no custom getter, so the stored value is the base URL.
     */
    val topicApi: ApiService by lazy { createService(createRetrofit(roomsApiUrl)) }

    /**
     * Properties initialise in textual order when the companion is first touched, so every value
     * taken from checkAppVersion reflects appHelper at that moment; later changes to
     * checkAppVersion do not change them.
     */
    companion object {
        /**
         * Public and mutable; lazies that read it capture its value at their first access.
         */
        var mainUrl: String = "https://new-app.example/"
        /**
         * The setter is private, and every read returns HostOverride.apply of the stored value.
         */
        var testUrl: String = "https://test-tunnel.example/"
            get() = HostOverride.apply(field)
            private set

        private val feedUrl: String = BaseApplication.appHelper?.checkAppVersion?.feedBaseUrl ?: "http://new-feed.example/"
        private val feedBackupUrl: String = BaseApplication.appHelper?.checkAppVersion?.feedBaseUrl ?: "http://feed.example/"



        /**
         * Stored once; each read returns HostOverride.apply of the stored host.
         */
        val audioSocketHost = BaseApplication.appHelper?.checkAppVersion?.socketServer ?: "audio-call-socket1.example"
            get() = HostOverride.apply(field)
        /**
         * Socket-style URLs call HostOverride.apply with socket = true; the HTTP-style ones call
         * it without that flag.
         */
        val videoSocketUrl = BaseApplication.appHelper?.checkAppVersion?.stompCallSignallingUrl ?: "http://ws-audio-video.example:8080"
            get() = HostOverride.apply(field, socket = true)
        val watchTogetherSocketUrl = BaseApplication.appHelper?.checkAppVersion?.stompWatchSignallingUrl ?: "http://watch-together.example:8080"
            get() = HostOverride.apply(field, socket = true)
        /**
         * There is no custom getter, so this URL and roomsApiUrl are returned as stored, without
         * HostOverride.apply.
         */
        val watchTogetherUrl = BaseApplication.appHelper?.checkAppVersion?.watchTogetherUrl ?: "http://watch-together.example"
        val roomsApiUrl = BaseApplication.appHelper?.checkAppVersion?.roomsApiUrl ?: "https://roomsk8s.example/"
        val roomsSocketUrl = BaseApplication.appHelper?.checkAppVersion?.stompRoomsSignallingUrl ?: "http://rooms.example:8081"
            get() = HostOverride.apply(field, socket = true)

        // AWS URLs
        val awsApiUrl = BaseApplication.appHelper?.checkAppVersion?.openviduUrl ?: "https://openvidu-api.example/"
            get() = HostOverride.apply(field)
        val awsSocketUrl = BaseApplication.appHelper?.checkAppVersion?.openviduUrl?.replace("https", "wss") ?: "wss://openvidu-socket.example/"
            get() = HostOverride.apply(field, socket = true)

        /**
         * Runs after the properties above and before botUrl and signallingUrl, reassigning the
         * same values as their initialisers; testUrl's private setter is usable here inside the
         * companion.
         */
        init {
            mainUrl = "https://new-app.example/"
            testUrl = "https://test-tunnel.example/"
        }

        @Suppress("PrivatePropertyName")
        val botUrl =
            BaseApplication.appHelper?.checkAppVersion?.botBaseUrl
                ?: "https://new-bot.example/"

        val signallingUrl = BaseApplication.appHelper?.checkAppVersion?.signallingUrl ?: "http://signalling.example"
            get() = HostOverride.apply(field)
    }

    /**
     * Adds six headers to every request of the long, short and medium timeout clients, reading
     * user data fresh on each request.
     */
    class AuthHeaderInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            // addHeader appends rather than replaces, so a header the request already has appears
            // twice. A null user id or signature becomes the string "null" through Kotlin's
            // nullable toString, while a null authToken becomes an empty value.
            val requestBuilder = original.newBuilder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("User-Type", "android")
                .addHeader("User-Id", BaseApplication.appHelper?.userData?.userDetails?.playerId.toString())
                .addHeader(
                    "Auth-Token",
                    BaseApplication.appHelper?.userData?.authentication?.signature.toString()
                )
                .addHeader("Id-Token", BaseApplication.appHelper?.authToken ?: "")
                .addHeader("Version-Code", ServiceLocator.appVersion.toString())

            return chain.proceed(requestBuilder.build())
        }
    }

    /**
     * Both check methods return without throwing, which is how a trust manager accepts a chain, so
     * every certificate chain passes.
     */
    private class TrustAllTrustManager : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            // No implementation necessary
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            // No implementation necessary
        }

        /**
         * An empty array means no certificate authority names are advertised.
         */
        override fun getAcceptedIssuers(): Array<out X509Certificate> = arrayOf()
    }

    /**
     * Returning true for every host skips matching the host name against the certificate.
     */
    private object TrustAllHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean = true
    }
}
