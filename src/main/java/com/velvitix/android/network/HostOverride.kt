package com.velvitix.android.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response

/**
 * The one setting that points every host the app names at stand-in servers on loopback.
 *
 * Unset (the default), the app talks to its own hosts. Set [base] to e.g. "http://127.0.0.1:8080"
 * (in code, or with -Dvelvitix.hostOverride=http://127.0.0.1:8080), and every URL keeps its path
 * but goes to that scheme, host and port:
 * - each request of the OkHttp clients that ApiClient and RetrofitService build (base URLs and
 *   @Url targets alike), through [Interceptor]; the request keeps the app's own host name in its
 *   Host header, so a stand-in can tell the backends apart;
 * - the socket and STOMP URLs that ApiClient hands out, through [apply] (ws and wss URLs become
 *   ws or wss after the base's scheme; a bare host name becomes the base's host).
 * The websocket hosts (the STOMP brokers and OpenVidu) go to [sockets] when it is set, as ws URLs:
 * their stand-ins listen on a port of their own.
 */
object HostOverride {

    @JvmStatic
    var base: String? = System.getProperty("velvitix.hostOverride")

    /** Where the websocket hosts go, e.g. "http://127.0.0.1:8081" (or -Dvelvitix.socketOverride=...). */
    @JvmStatic
    var sockets: String? = System.getProperty("velvitix.socketOverride")

    /** [url] moved to [base] (when [socket], to [sockets] if set) when it is set; [url] itself otherwise. */
    @JvmStatic
    @JvmOverloads
    fun apply(url: String, socket: Boolean = false): String {
        val target = (if (socket) sockets ?: base else base)?.toHttpUrlOrNull() ?: return url
        if (!url.contains("://")) return target.host
        val rest = url.substringAfter("://")
        val path = if ('/' in rest) rest.substring(rest.indexOf('/')) else ""
        val scheme = if (socket || url.startsWith("ws")) target.scheme.replace("http", "ws") else target.scheme
        return "$scheme://${target.host}:${target.port}$path"
    }

    /** Sends each request to [base] when it is set, keeping its path, query and Host header. */
    class Interceptor : okhttp3.Interceptor {
        override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
            val original = chain.request()
            val target = base?.toHttpUrlOrNull() ?: return chain.proceed(original)
            val url = original.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
            return chain.proceed(original.newBuilder().url(url).header("Host", original.url.host).build())
        }
    }
}
