// Stands in for the OpenVidu media server's websocket (JSON-RPC 2.0 at openvidu_url + openvidu), written for this app
// from CustomWebSocketViewModel. A plain stand-in: it moves no media. It keeps each session's participants, answers
// ping (pong), joinRoom (the connection id, the TURN details and the participants already there with their streams),
// publishVideo and receiveVideoFrom (an SDP answer to the offer), onIceCandidate and leaveRoom, and tells the others
// of the session participantJoined, participantPublished and participantLeft. Answers go out a moment after the
// request, as over a network: the app records a request's id only once it has sent it.
package backend

import com.google.gson.JsonObject
import org.java_websocket.WebSocket

class OpenVidu(private val store: Store, private val sockets: Sockets) {

    inner class Participant(val conn: WebSocket) {
        var id = ""
        var session: String? = null
        var metadata = ""
        var stream: String? = null
    }

    private val participants = ArrayList<Participant>()

    fun receive(p: Participant, m: JsonObject) {
        val params = m.obj("params") ?: JsonObject()
        val result: Map<String, Any?> = when (m.str("method")) {
            "ping" -> mapOf("value" to "pong")
            "joinRoom" -> {
                p.id = "con_" + store.newId()
                p.session = params.str("session")
                p.metadata = params.str("metadata") ?: ""
                val others = others(p)
                participants += p
                others.forEach { tell(it, "participantJoined", mapOf("id" to p.id, "metadata" to p.metadata)) }
                mapOf("id" to p.id, "coturnIp" to "127.0.0.1", "turnUsername" to "", "turnCredential" to "", "value" to others.map {
                    mapOf("id" to it.id, "metadata" to it.metadata, "streams" to listOfNotNull(it.stream?.let { s -> mapOf("id" to s) }))
                })
            }
            "publishVideo" -> {
                p.stream = "str_${p.id}"
                others(p).forEach { tell(it, "participantPublished", mapOf("id" to p.id, "streams" to listOf(mapOf("id" to p.stream)))) }
                mapOf("sdpAnswer" to answer(params.str("sdpOffer") ?: "", p.stream!!))
            }
            "receiveVideoFrom" -> mapOf("sdpAnswer" to answer(params.str("sdpOffer") ?: "", params.str("sender") ?: ""))
            "onIceCandidate" -> emptyMap()
            "leaveRoom" -> emptyMap<String, Any?>().also { leave(p) }
            else -> return send(p, mapOf("jsonrpc" to "2.0", "id" to m.get("id"),
                "error" to mapOf("code" to -32601, "message" to "Unknown method ${m.str("method")}")))
        }
        send(p, mapOf("jsonrpc" to "2.0", "id" to m.get("id"), "result" to result))
    }

    /** Sends [message] to [p] a moment later; events too, so that they keep their order with the answers. */
    private fun send(p: Participant, message: Map<String, Any?>) = sockets.later(50) { if (p.conn.isOpen) p.conn.send(gson.toJson(message)) }

    fun leave(p: Participant) {
        if (!participants.remove(p)) return
        others(p).forEach { tell(it, "participantLeft", mapOf("connectionId" to p.id, "reason" to "disconnect")) }
    }

    private fun others(p: Participant) = participants.filter { it !== p && it.session == p.session && it.conn.isOpen }

    private fun tell(p: Participant, method: String, params: Map<String, Any?>) =
        send(p, mapOf("jsonrpc" to "2.0", "method" to method, "params" to params))

    /** The answer to [offer]: each m-line back with its direction turned; what it sends carries [stream]. */
    private fun answer(offer: String, stream: String): String = buildString {
        append("v=0\r\no=- ${System.nanoTime()} 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
        for (section in offer.split("\nm=").drop(1)) {
            val lines = section.lines().map { it.trim() }
            val kind = lines[0].substringBefore(' ')
            val mid = lines.firstOrNull { it.startsWith("a=mid:") }?.substring(6) ?: ""
            val direction = when (lines.firstOrNull { it in setOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive") }) {
                "a=sendonly" -> "recvonly"
                "a=recvonly" -> "sendonly"
                "a=inactive" -> "inactive"
                else -> "sendrecv"
            }
            append("m=${lines[0]}\r\nc=IN IP4 127.0.0.1\r\na=mid:$mid\r\na=setup:active\r\na=$direction\r\n")
            if (kind != "application" && direction.startsWith("send")) append("a=msid:$stream $kind-$mid\r\n")
        }
    }
}
