// Stands in for the app's websocket servers, written for this app from its callers: one websocket server on loopback
// that speaks STOMP 1.2 at /websocketApp/websocket (the call-signalling broker, CallBroker, and the audio-room broker,
// RoomBroker, share it: their destinations do not meet) and OpenVidu's JSON-RPC at /openvidu (OpenVidu).
// Backend.start starts it and points HostOverride.sockets at it.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import ua.naiksoftware.stomp.StompHeader
import ua.naiksoftware.stomp.client.StompCommand
import ua.naiksoftware.stomp.client.StompMessage
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class Sockets(private val store: Store) : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {

    /** One STOMP connection: its subscriptions (id to destination), and the user and room it named. */
    inner class Client(val conn: WebSocket) {
        val subscriptions = ConcurrentHashMap<String, String>()
        var user: String? = null
        var room: String? = null
        private val outbox = ArrayDeque<String>()
        private var sending = false

        /**
         * Sends [body] as a MESSAGE of subscription [id]. Frames to one connection go out at least [GAP] ms apart:
         * the app posts each topic message with postValue, and two handled in one main-loop turn deliver only the last.
         */
        fun message(destination: String, id: String, body: String) {
            val headers = listOf(StompHeader(StompHeader.DESTINATION, destination), StompHeader(StompHeader.SUBSCRIPTION, id),
                StompHeader(StompHeader.MESSAGE_ID, store.newId()), StompHeader(StompHeader.CONTENT_TYPE, "application/json"))
            synchronized(outbox) {
                outbox += StompMessage(StompCommand.MESSAGE, headers, body).compile()
                if (!sending) timer.execute(::drain)
                sending = true
            }
        }

        private fun drain() {
            val frame = synchronized(outbox) { outbox.removeFirstOrNull() ?: return run { sending = false } }
            if (conn.isOpen) conn.send(frame)
            timer.schedule(::drain, GAP, TimeUnit.MILLISECONDS)
        }
    }

    val calls = CallBroker(this, store)
    private val rooms = RoomBroker(this, store)
    private val openVidu = OpenVidu(store, this)
    private val started = CountDownLatch(1)
    private val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "sockets-stand-in").apply { isDaemon = true } }

    /** Starts listening and returns once the port is bound. */
    fun open(): Sockets = apply {
        setReuseAddr(true)
        setDaemon(true)
        start()
        started.await(10, TimeUnit.SECONDS)
    }

    fun close() {
        stop(500)
        timer.shutdownNow()
    }

    /** The STOMP connections that are open. */
    fun clients(): List<Client> = connections.mapNotNull { it.getAttachment<Any>() as? Client }

    /** Sends [body] (as JSON) to every subscriber of [destination]. */
    fun publish(destination: String, body: Any) {
        val text = gson.toJson(body)
        for (c in clients()) c.subscriptions.filterValues { it == destination }.keys.forEach { c.message(destination, it, text) }
    }

    /** Runs [block] on the stand-in's timer after [ms] milliseconds, holding the store as the handlers do. */
    fun later(ms: Long, block: () -> Unit) {
        timer.schedule({ synchronized(store) { block() } }, ms, TimeUnit.MILLISECONDS)
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        conn.setAttachment(if (handshake.resourceDescriptor.endsWith("openvidu")) openVidu.Participant(conn) else Client(conn))
    }

    override fun onMessage(conn: WebSocket, message: String) {
        synchronized(store) {
            when (val who = conn.getAttachment<Any>()) {
                is OpenVidu.Participant -> openVidu.receive(who, JsonParser.parseString(message).asJsonObject)
                is Client -> StompMessage.parseAll(message).forEach { frame(who, it) }
            }
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        synchronized(store) {
            when (val who = conn.getAttachment<Any>()) {
                is OpenVidu.Participant -> openVidu.leave(who)
                is Client -> { calls.left(who); rooms.left(who) }
            }
        }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {}

    override fun onStart() = started.countDown()

    private fun frame(c: Client, f: StompMessage) {
        val destination = f.findHeader(StompHeader.DESTINATION) ?: ""
        when (f.stompCommand) {
            StompCommand.CONNECT, "STOMP" -> c.conn.send(StompMessage(StompCommand.CONNECTED,
                listOf(StompHeader("version", "1.2"), StompHeader(StompHeader.HEART_BEAT, "0,0")), null).compile())
            StompCommand.SUBSCRIBE -> f.findHeader(StompHeader.ID)?.let { id ->
                c.subscriptions[id] = destination
                rooms.subscribed(c, destination, id)
            }
            StompCommand.UNSUBSCRIBE -> f.findHeader(StompHeader.ID)?.let { c.subscriptions.remove(it) }
            StompCommand.SEND -> {
                val body = f.payload?.trim().orEmpty().let { if (it.startsWith("{")) JsonParser.parseString(it).asJsonObject else JsonObject() }
                if (!calls.received(c, destination, body)) rooms.received(c, destination, body)
            }
            StompCommand.DISCONNECT -> c.conn.close()
        }
    }

    companion object {
        const val GAP = 400L
    }
}
