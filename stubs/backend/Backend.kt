// Stands in for the app's own REST backend (the main API, feed, bot, rooms, watch-together,
// OpenVidu-token and upload hosts), written for this app: one HTTP server on loopback that stores
// what the app posts and answers later reads from that store. Its websocket servers (the call and
// room brokers, OpenVidu) run beside it on a port of their own (Sockets).
package backend

import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.velvitix.android.network.HostOverride
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A running stand-in. [start] binds 127.0.0.1 on an ephemeral port, points [HostOverride.base] at
 * it (so every host the app names reaches it), starts [sockets] on another port for the websocket
 * hosts ([HostOverride.sockets]) and returns the handle; [stop] closes both and clears the
 * overrides. [store] and [settings] may be read and changed while it runs.
 */
class Backend private constructor(
    private val server: HttpServer,
    private val executor: ExecutorService,
    val store: Store,
    val sockets: Sockets,
) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val settings: BackendSettings get() = store.settings

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
        if (HostOverride.base == baseUrl) HostOverride.base = null
        if (HostOverride.sockets == "http://127.0.0.1:${sockets.port}") HostOverride.sockets = null
        sockets.close()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(settings: BackendSettings = BackendSettings()): Backend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val base = "http://127.0.0.1:${server.address.port}"
            val store = Store(settings, base)
            val router = Router().apply {
                configRoutes(store)
                accountRoutes(store)
                feedRoutes(store)
                chatRoutes(store)
                roomRoutes(store)
                coinRoutes(store)
            }
            val executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
            server.executor = executor
            server.createContext("/") { exchange -> router.serve(exchange, store) }
            server.start()
            FirebaseFirestore.getInstance().collection("bookmarks").document("icebreakers")
                .set(settings.iceBreakers.associate { it.code to it.text })
            val sockets = Sockets(store).open()
            HostOverride.base = base
            HostOverride.sockets = "http://127.0.0.1:${sockets.port}"
            return Backend(server, executor, store, sockets)
        }
    }
}

/** A business error: answered with HTTP 200 and `{success:false, message}`, as the app expects. */
class Fail(message: String, val extra: Map<String, Any?> = emptyMap()) : RuntimeException(message)

/** No caller could be made out from the request headers: answered with HTTP 401. */
class Unauthorized : RuntimeException("Not signed in")

/** A reply that is not a JSON object: raw text or bytes. */
class Raw(val bytes: ByteArray, val contentType: String, val status: Int = 200) {
    constructor(text: String) : this(text.toByteArray(), "text/plain; charset=utf-8")
}

val gson: Gson = GsonBuilder().create()

/** `{success:true, ...}` with the given keys (null values are left out, as Gson leaves them out). */
fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf<String, Any?>("success" to true).apply { putAll(pairs) }

/** One request: method, path, the Host it was meant for, query, headers and body. */
class Req(private val exchange: HttpExchange, private val store: Store, val bytes: ByteArray) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.rawPath
    /** The host the app named (HostOverride keeps it in the Host header). */
    val host: String = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
    val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
    val contentType: String = exchange.requestHeaders.getFirst("Content-Type") ?: ""

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)?.takeIf { it.isNotEmpty() && it != "null" }

    /** A query value; absent, empty and "null" all read as null. */
    fun q(name: String): String? = query[name]?.takeIf { it.isNotEmpty() && it != "null" }

    /** The JSON body as an object ({} when there is none). */
    val body: JsonObject by lazy {
        val text = String(bytes, Charsets.UTF_8).trim()
        if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject else JsonObject()
    }

    /** The inner `body` of the `{authentication|auth, body}` requests of the feed host. */
    val inner: JsonObject get() = body.obj("body") ?: body

    /** The calling user, from the Auth-Token the server issued, else the Firebase ID token, else User-Id (a user or login id). */
    val meOrNull: User? by lazy {
        (header("Auth-Token")?.let { store.sessions[it] }
            ?: firebaseUid?.let { store.byLogin[it] }
            ?: header("User-Id")?.let { store.byLogin[it] ?: it })?.let { store.users[it] }?.takeIf { !it.deleted }
    }
    val me: User get() = meOrNull ?: throw Unauthorized()

    /** The uid in the Firebase ID token of the Id-Token header (the auth stand-in's tokens are unsigned JWTs). */
    val firebaseUid: String? by lazy {
        header("Id-Token")?.let { token ->
            runCatching {
                val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(token.split('.')[1]))).asJsonObject
                claims.str("user_id") ?: claims.str("sub")
            }.getOrNull()
        }
    }

    val multipart: Map<String, Part> by lazy { parseMultipart(contentType, bytes) }
}

class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

/** Routes by method and path; a few handlers also look at the Host or the body where paths collide. */
class Router {
    private val exact = HashMap<String, (Req) -> Any?>()
    private val prefixes = ArrayList<Triple<String, String, (Req) -> Any?>>()

    fun get(path: String, handler: (Req) -> Any?) { exact["GET $path"] = handler }
    fun post(path: String, handler: (Req) -> Any?) { exact["POST $path"] = handler }
    fun getPrefix(prefix: String, handler: (Req) -> Any?) { prefixes += Triple("GET", prefix, handler) }

    fun serve(exchange: HttpExchange, store: Store) {
        try {
            val req = Req(exchange, store, exchange.requestBody.readBytes())
            val path = req.path.replace(Regex("/+"), "/")
            val handler = exact["${req.method} $path"]
                ?: prefixes.firstOrNull { it.first == req.method && path.startsWith(it.second) }?.third
            val (status, reply) = if (handler == null) {
                404 to mapOf("success" to false, "message" to "No endpoint ${req.method} $path")
            } else try {
                200 to synchronized(store) { handler(req) }
            } catch (e: Fail) {
                200 to linkedMapOf<String, Any?>("success" to false, "message" to e.message).apply { putAll(e.extra) }
            } catch (e: Unauthorized) {
                401 to mapOf("success" to false, "message" to e.message)
            }
            send(exchange, status, reply)
        } catch (e: Exception) {
            send(exchange, 500, mapOf("success" to false, "message" to (e.message ?: e.toString())))
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, status: Int, reply: Any?) {
        val raw = reply as? Raw ?: Raw(gson.toJson(reply ?: ok()).toByteArray(), "application/json; charset=utf-8")
        exchange.responseHeaders.set("Content-Type", raw.contentType)
        exchange.sendResponseHeaders(if (reply is Raw) raw.status else status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        exchange.responseBody.write(raw.bytes)
    }
}

// ---- reading JSON bodies ----

private fun JsonObject.prim(key: String): JsonElement? = get(key)?.takeIf { !it.isJsonNull }
fun JsonObject.str(key: String): String? = prim(key)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
fun JsonObject.int(key: String): Int? = prim(key)?.let { runCatching { it.asNumber.toInt() }.getOrNull() ?: it.asString.toIntOrNull() }
fun JsonObject.long(key: String): Long? = prim(key)?.let { runCatching { it.asNumber.toLong() }.getOrNull() ?: it.asString.toLongOrNull() }
fun JsonObject.double(key: String): Double? = prim(key)?.let { runCatching { it.asDouble }.getOrNull() }
fun JsonObject.bool(key: String): Boolean? = prim(key)?.let { runCatching { it.asBoolean }.getOrNull() }
fun JsonObject.obj(key: String): JsonObject? = prim(key)?.takeIf { it.isJsonObject }?.asJsonObject
fun JsonObject.arr(key: String): JsonArray? = prim(key)?.takeIf { it.isJsonArray }?.asJsonArray
fun JsonObject.strings(key: String): List<String>? = arr(key)?.map { it.asString }
/** A plain value tree (maps, lists, strings, numbers, booleans), for storing a posted object as it came. */
fun JsonElement.plain(): Any? = gson.fromJson(this, Any::class.java)
fun JsonObject.need(key: String): String = str(key)?.takeIf { it.isNotEmpty() } ?: throw Fail("$key is required")

// ---- multipart/form-data ----

private fun parseMultipart(contentType: String, bytes: ByteArray): Map<String, Part> {
    val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyMap()
    val delimiter = "--$boundary".toByteArray()
    val parts = LinkedHashMap<String, Part>()
    var start = indexOf(bytes, delimiter, 0)
    while (start >= 0) {
        val headerStart = start + delimiter.size + 2
        val next = indexOf(bytes, delimiter, headerStart)
        if (next < 0 || headerStart >= bytes.size) break
        val headerEnd = indexOf(bytes, "\r\n\r\n".toByteArray(), headerStart)
        if (headerEnd in 0 until next) {
            val headers = String(bytes, headerStart, headerEnd - headerStart, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            parts[name] = Part(name, fileName, type, bytes.copyOfRange(headerEnd + 4, next - 2))
        }
        start = next
    }
    return parts
}

private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..haystack.size - needle.size) {
        for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}
