/*
 * Keeps one Socket.IO connection to the chat namespace and relays call signalling between peers.
 * On every connect event it re-registers its handlers and starts a ping/pong keepalive. Incoming
 * message and self_details payloads are parsed and routed by body type into CallSignalingManager
 * live data. leaveRoom announces leaving only the room stored by an earlier joinRoom, then tears
 * the socket down.
 */
package app.audio.signalling

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.velvitix.android.dataModels.audio_call.CallSkipping
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.network.ApiClient
import com.velvitix.android.utils_new.CallSignalingManager
import com.velvitix.android.utils_new.ServiceLocator
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.transports.WebSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.SessionDescription

class SignallingSocket {

    private var socket: Socket? = null

    init {
        try {
            val opts = IO.Options().apply {
                // Restricting transports to WebSocket skips the HTTP long-polling transport
                // Socket.IO would otherwise start with.
                transports = arrayOf(WebSocket.NAME)
            }

            socket = IO.socket("${ApiClient.awsApiUrl}/chat", opts).apply {
                connect()
            }
            socket?.apply {
                // Runs on every connect, reconnects included, so old handlers are removed first to
                // avoid stacking duplicates.
                on("connect") {
                    off("status")
                    off("joined")
                    off("self_details")
                    off("message")
                    off("pong")
                    // Each pong triggers the next ping, so pings repeat while the server answers.
                    sendPing()
                    on("status", StatusListener)
                    on("joined", JoinedLogListener)
                    on("self_details") {
                        try {
                            // Only the first argument is read as JSON; parse failures are dropped.
                            val received = Gson().fromJson(it[0].toString(), IncomingMessage::class.java)
                            routeMessage(received)
                        } catch (e: java.lang.Exception) {
                        }
                    }
                    on("message") {
                        try {
                            val received = Gson().fromJson(it[0].toString(), IncomingMessage::class.java)
                            routeMessage(received)
                        } catch (e: java.lang.Exception) {
                        }
                    }
                    on("status", ConnectStatusListener)

                    on("pong") {
                        // on receiving "pong" send "ping" again
                        sendPing()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Skips messages sent by the current user (an empty id is used when none is loaded). Gson
     * reads JSON numbers in a Map as Double, hence the cast: type 0 posts CallSkipping, 1 an SDP,
     * 2 a candidate, and other types post nothing. Example: {type: 1.0, data: X} gives 1, then
     * isOfferSdp(X) picks offer or answer.
     */
    private fun routeMessage(received: IncomingMessage?) {
        received?.let { receivedMessage ->
            if (receivedMessage.senderId != ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "") {
                receivedMessage.body?.let { body ->
                    if ((body["type"] as Double).toInt() == 0) {
                        CallSignalingManager.callSkippingLiveData.postValue(CallSkipping(true, body["data"].toString()))
                    } else if ((body["type"] as Double).toInt() == 1) {
                        if (body["data"].toString().isOfferSdp())
                            CallSignalingManager.offerLiveData.postValue(body["data"].toString())
                        else
                            CallSignalingManager.answerLiveData.postValue(body["data"].toString())
                    } else if ((body["type"] as Double).toInt() == 2) {
                        CallSignalingManager.candidateLiveData.postValue(body["data"].toString())
                    }
                }
            }
        }
    }

    /**
     * Decodes Base64 without line wraps to UTF-8 JSON; any SDP type other than the WebRTC answer
     * form counts as an offer.
     */
    private fun String.isOfferSdp(): Boolean {
        val bArray = Base64.decode(this, Base64.NO_WRAP)
        return Gson().fromJson(String(bArray, Charsets.UTF_8), MySDPModel::class.java).payload.type != SessionDescription.Type.ANSWER.canonicalForm()
    }

    private fun sendPing() {
        // Emits from a new coroutine on the IO dispatcher rather than on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            socket?.emit("ping", "ping")
        }
    }

    /**
     * Null until joinRoom; read by leaveRoom.
     */
    private var chatId: String? = null
    /**
     * Emits synchronously on the caller's thread, unlike the other senders.
     */
    fun joinRoom(chatId: String) {
        this.chatId = chatId
        socket?.emit("joined", Gson().toJson(RoomPayload(ServiceLocator.sessionComponent.onboardingData?.userData?.id
                ?: "", chatId)))
    }

    fun leaveRoom() {
        CoroutineScope(Dispatchers.IO).launch {
            // Sent before disconnect so it goes out while connected; skipped when no room was
            // joined.
            chatId?.let { socket?.emit("left", Gson().toJson(RoomPayload(ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "", it))) }
            socket?.apply {
                disconnect()
                off("connect")
                off(Socket.EVENT_DISCONNECT)
                off(Socket.EVENT_ERROR)
                off(Socket.EVENT_CONNECT_ERROR)
                off(Socket.EVENT_CONNECT_TIMEOUT)
                off("pong")
                off("message")
                close()
            }
        }
    }

    fun sendMessage(matchId: String, message: Map<String, Any?>) {
        CoroutineScope(Dispatchers.IO).launch {
            socket?.emit("message", Gson().toJson(RoomPayload(ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "", matchId, msg = message)))
        }
    }

    /**
     * Same envelope as sendMessage, but the map goes under data instead of msg.
     */
    fun sendSelfDetails(matchId: String, selfDetails: Map<String, Any?>) {
        CoroutineScope(Dispatchers.IO).launch {
            socket?.emit("self_details", Gson().toJson(RoomPayload(ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "", matchId, data = selfDetails)))
        }
    }


    /**
     * Gson drops null msg or data fields by default.
     */
    inner class RoomPayload(@SerializedName("user_id") private val userId: String,
                            @SerializedName("room") private val room: String,
                            @SerializedName("msg") private val msg: Map<String, Any?>? = null,
                            @SerializedName("data") private val data: Map<String, Any?>? = null)

    /**
     * Filled by Gson via reflection; missing keys stay null.
     */
    inner class IncomingMessage {
        @SerializedName("sender_id")
        var senderId: String? = null

        @SerializedName("body")
        var body: Map<String, Any?>? = null

        @SerializedName("message_id")
        var messageId: String? = null
    }
}
