// Stand-in for the STOMP client ua.naiksoftware.stomp (StompProtocolAndroid, the RxJava 1 era API this app calls),
// written for this app from its calls and the STOMP 1.2 frame format. A working client over the OkHttp WebSocket:
// - connect() opens the WebSocket; when it opens, a CONNECT frame (accept-version, heart-beat) goes out and then
//   lifecycle() emits OPENED. The CONNECTED frame marks the client connected; frames queued before it go out then.
// - topic(dest) sends SUBSCRIBE (a new id, ack:auto) on subscription and UNSUBSCRIBE when unsubscribed, and emits the
//   MESSAGE frames of that subscription (matched by subscription id, or by destination when the server names none).
// - send(dest[, payload]) completes once its SEND frame is handed to the socket; before CONNECTED it waits.
// - withClientHeartbeat(ms) asks for client heart-beats in CONNECT and sends an EOL at the interval agreed in
//   CONNECTED. disconnect() sends DISCONNECT and closes the socket; lifecycle() emits CLOSED when the socket has
//   closed, or ERROR (with the exception) when it fails. lifecycle() hands a new subscriber the latest event first.
// Events are emitted on OkHttp's WebSocket thread, as the real client emits them on its socket thread.
package ua.naiksoftware.stomp.client

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import rx.Completable
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import ua.naiksoftware.stomp.LifecycleEvent
import ua.naiksoftware.stomp.StompHeader
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class StompClient internal constructor(
    private val uri: String,
    private val connectHttpHeaders: Map<String, String>?,
    private val okHttpClient: OkHttpClient,
) {
    private val lock = Any()
    private val lifecycleSubject = BehaviorSubject.create<LifecycleEvent>().toSerialized()
    private val messageSubject = PublishSubject.create<StompMessage>().toSerialized()
    private val waiting = ArrayList<Pair<String, () -> Unit>>()
    private var webSocket: WebSocket? = null
    private var heartbeat: ScheduledFuture<*>? = null
    private var clientHeartbeat = 0

    /** True between the server's CONNECTED frame and the socket's close. */
    @Volatile var isConnected = false
        private set

    /** Asks the server to expect a heart-beat from this client every [ms] milliseconds (0: none). */
    fun withClientHeartbeat(ms: Int): StompClient = apply { clientHeartbeat = ms }

    /** The socket's events; a new subscriber first gets the latest one, so subscribing just after connect() misses no OPENED. */
    fun lifecycle(): Observable<LifecycleEvent> = lifecycleSubject

    /** Opens the WebSocket and sends CONNECT with [headers] added; does nothing while a socket is open. */
    @JvmOverloads
    fun connect(headers: List<StompHeader>? = null) {
        synchronized(lock) {
            if (webSocket != null) return
            val request = Request.Builder().url(uri).apply { connectHttpHeaders?.forEach { (k, v) -> addHeader(k, v) } }.build()
            webSocket = okHttpClient.newWebSocket(request, Listener(headers))
        }
    }

    fun disconnect() {
        synchronized(lock) {
            val socket = webSocket ?: return
            if (isConnected) socket.send(StompMessage(StompCommand.DISCONNECT, null, null).compile())
            isConnected = false
            stopHeartbeat()
            socket.close(1000, null)
        }
    }

    fun send(destination: String): Completable = send(destination, null)

    fun send(destination: String, data: String?): Completable =
        send(StompMessage(StompCommand.SEND, listOf(StompHeader(StompHeader.DESTINATION, destination)), data))

    fun send(message: StompMessage): Completable = Completable.fromEmitter { emitter ->
        whenConnected(message.compile()) { emitter.onCompleted() }
    }

    /**
     * The MESSAGE frames sent to [destination]; subscribing sends SUBSCRIBE, unsubscribing sends UNSUBSCRIBE. The
     * subscriber is attached before SUBSCRIBE goes out, so a reply that the server sends at once is not missed.
     */
    @JvmOverloads
    fun topic(destination: String, headers: List<StompHeader>? = null): Observable<StompMessage> = Observable.unsafeCreate { subscriber ->
        val id = UUID.randomUUID().toString()
        messageSubject
            .filter { m ->
                m.stompCommand == StompCommand.MESSAGE &&
                    (m.findHeader(StompHeader.SUBSCRIPTION)?.let { it == id } ?: (m.findHeader(StompHeader.DESTINATION) == destination))
            }
            .doOnUnsubscribe {
                synchronized(lock) {
                    if (isConnected) webSocket?.send(StompMessage(StompCommand.UNSUBSCRIBE, listOf(StompHeader(StompHeader.ID, id)), null).compile())
                }
            }
            .unsafeSubscribe(subscriber)
        val subscribe = listOf(StompHeader(StompHeader.ID, id), StompHeader(StompHeader.DESTINATION, destination), StompHeader(StompHeader.ACK, "auto"))
        whenConnected(StompMessage(StompCommand.SUBSCRIBE, subscribe + headers.orEmpty(), null).compile()) {}
    }

    /** Sends [frame] now when connected, else once CONNECTED arrives; then runs [sent]. */
    private fun whenConnected(frame: String, sent: () -> Unit) {
        synchronized(lock) {
            val socket = webSocket
            if (!isConnected || socket == null) {
                waiting += frame to sent
                return
            }
            socket.send(frame)
        }
        sent()
    }

    private fun stopHeartbeat() {
        heartbeat?.cancel(false)
        heartbeat = null
    }

    private inner class Listener(private val connectHeaders: List<StompHeader>?) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            val headers = listOf(StompHeader(StompHeader.VERSION, "1.2,1.1,1.0"), StompHeader(StompHeader.HEART_BEAT, "$clientHeartbeat,0"))
            webSocket.send(StompMessage(StompCommand.CONNECT, headers + connectHeaders.orEmpty(), null).compile())
            lifecycleSubject.onNext(LifecycleEvent(LifecycleEvent.Type.OPENED).apply {
                handshakeResponseHeaders = response.headers.associate { it.first to it.second }
            })
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            for (message in StompMessage.parseAll(text)) {
                if (message.stompCommand == StompCommand.CONNECTED) connected(webSocket, message)
                messageSubject.onNext(message)
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            ended(webSocket)
            lifecycleSubject.onNext(LifecycleEvent(LifecycleEvent.Type.CLOSED))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            ended(webSocket)
            lifecycleSubject.onNext(LifecycleEvent(LifecycleEvent.Type.ERROR, t as? Exception ?: Exception(t)))
        }

        /** The server accepted: send what waited, and start heart-beats at max(ours, what the server wants). */
        private fun connected(socket: WebSocket, message: StompMessage) {
            val ready: List<Pair<String, () -> Unit>>
            synchronized(lock) {
                if (this@StompClient.webSocket !== socket) return
                isConnected = true
                val wanted = message.findHeader(StompHeader.HEART_BEAT)?.split(',')?.getOrNull(1)?.trim()?.toIntOrNull() ?: 0
                if (clientHeartbeat > 0 && wanted > 0) {
                    val interval = maxOf(clientHeartbeat, wanted).toLong()
                    heartbeat = timer.scheduleAtFixedRate({ socket.send("\n") }, interval, interval, TimeUnit.MILLISECONDS)
                }
                waiting.forEach { socket.send(it.first) }
                ready = ArrayList(waiting)
                waiting.clear()
            }
            ready.forEach { it.second() }
        }

        /** Forgets [socket] (once closed or failed) if it is still the current one. */
        private fun ended(socket: WebSocket) = synchronized(lock) {
            if (this@StompClient.webSocket === socket) {
                stopHeartbeat()
                this@StompClient.webSocket = null
                isConnected = false
            }
        }
    }

    private companion object {
        val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stomp-heartbeat").also { it.isDaemon = true } }
    }
}
