// Stand-in for the STOMP client ua.naiksoftware.stomp (StompProtocolAndroid), written for this app: the WebSocket
// lifecycle event that StompClient.lifecycle() emits.
package ua.naiksoftware.stomp

/** [exception] is set for ERROR, which carries the WebSocket's failure. */
class LifecycleEvent @JvmOverloads constructor(
    val type: Type,
    val exception: Exception? = null,
    val message: String? = null,
) {
    enum class Type { OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT }

    /** The HTTP headers of the upgrade response (OPENED only). */
    var handshakeResponseHeaders: Map<String, String> = emptyMap()
        internal set

    override fun toString() = "LifecycleEvent($type${exception?.let { ", $it" } ?: ""})"
}
