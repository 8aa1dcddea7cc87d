// Stand-in for the STOMP client ua.naiksoftware.stomp (StompProtocolAndroid, the RxJava 1 era API this app calls),
// written for this app from its calls and the STOMP 1.2 frame format. A working client: STOMP frames over the
// OkHttp WebSocket given to over(); see client/StompClient.kt.
package ua.naiksoftware.stomp

import okhttp3.OkHttpClient
import ua.naiksoftware.stomp.client.StompClient

object Stomp {
    /** Both providers mean the OkHttp WebSocket here. */
    enum class ConnectionProvider { OKHTTP, JWS }

    /** A client for [uri] (ws://, wss://, http:// or https://) that sends [connectHttpHeaders] with the upgrade request. */
    @JvmStatic
    @JvmOverloads
    fun over(
        connectionProvider: ConnectionProvider,
        uri: String,
        connectHttpHeaders: Map<String, String>? = null,
        okHttpClient: OkHttpClient? = null,
    ): StompClient = StompClient(uri, connectHttpHeaders, okHttpClient ?: OkHttpClient())
}
