/*
 * Runs a JSON-RPC 2.0 signalling session over a WebSocket and builds WebRTC peer connections from
 * it: one send-only connection that publishes the local microphone track, and one receive-only
 * connection for each remote participant. init sets up the factory and the local participant and
 * then connects; onConnected starts a 5-second ping and sends joinRoom, whose reply supplies the
 * TURN details and the participants already present. Each request gets an id from requestCounter,
 * and handleResponse routes replies by matching that id against the ids kept in the atomic fields,
 * receiveVideoIds and iceCandidateIds. Server events add, offer to or close entries in
 * remoteParticipants, and ICE candidates are queued per participant until signalling is stable.
 * Stats are polled every 9 seconds on the main looper to turn audio levels into speaking values,
 * and leaveSession tears everything down.
 */
package app.viewmodel

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.audio.signalling.PeerConnectionObserver
import app.call.webrtc.AliasedParticipant
import app.call.webrtc.VideoParticipant
import app.model.metadata.Metadatas
import app.repository.RoomRepository
import com.google.gson.Gson
import com.neovisionaries.ws.client.ThreadType
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFactory
import com.neovisionaries.ws.client.WebSocketFrame
import com.neovisionaries.ws.client.WebSocketListener
import com.neovisionaries.ws.client.WebSocketState
import com.velvitix.android.network.ApiClient
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.RoomAction
import java.io.IOException
import java.math.RoundingMode
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory

class CustomWebSocketViewModel : ViewModel() {
    private var webSocket: WebSocket? = null
    private var connectionFailed = false
    /**
     * Local participant: its peerId comes from the joinRoom reply, and its peerConnection carries
     * the microphone track, which is also added to every remote connection.
     */
    private var room : VideoParticipant? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null
    /**
     * Filled in by the joinRoom reply and read by both peer-connection builders, so those builders
     * must run after that reply has been handled.
     */
    private var coturnIp: String? = null
    private var turnUsername: String? = null
    private var turnCredential: String? = null
    /**
     * Stored by init and sent as the token parameter of joinRoom.
     */
    private var token: String? = null
    private val logTag = "CustomWebSocketViewModel"

    // Platform trust manager used to validate the server certificate chain
    private val defaultTrustManager: X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).let { factory ->
            factory.init(null as KeyStore?)
            factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

    /**
     * Passed to the SSLContext in connectWebSocket. Server chains are checked by delegating to
     * defaultTrustManager, so a chain it rejects throws CertificateException and aborts the
     * handshake.
     */
    private val trustManagers = arrayOf<TrustManager>(
        object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                logTag.let { ": authType: $authType" }
            }

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                logTag.let { ": authType: $authType" }
                defaultTrustManager.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return arrayOf()
            }
        }
    )
    /**
     * Source of JSON-RPC request ids, starting at 0 and advanced once for each request that is
     * serialised.
     */
    private val requestCounter = AtomicInteger(0)
    /**
     * Each of these holds the id of the latest request of its kind. They start at -1, which no
     * counter id reaches, so handleResponse cannot match them before the request is sent.
     */
    private val pingId = AtomicInteger(-1)
    private val joinRoomId = AtomicInteger(-1)
    private val leaveRoomId = AtomicInteger(-1)
    private val publishVideoId = AtomicInteger(-1)
    /**
     * Maps a receiveVideoFrom request id to the peerId of the participant it was sent for, so the
     * SDP answer reaches that participant's connection. Entries are removed when the reply
     * arrives.
     */
    private val receiveVideoIds: ConcurrentHashMap<Int?, String?> = ConcurrentHashMap<Int?, String?>()
    /**
     * Ids of onIceCandidate requests; their replies carry nothing to act on and are only removed
     * here.
     */
    private val iceCandidateIds: MutableSet<Int?> =
        Collections.newSetFromMap(ConcurrentHashMap<Int?, Boolean?>())
    /**
     * Single thread that runs the ping task from startPing; leaveSession shuts it down.
     */
    val executor: ScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(1)

    /**
     * Set to true, via postValue, when connectWebSocket fails to open the socket.
     */
    private val errorLiveData = MutableLiveData<Boolean>()
    val error : MutableLiveData<Boolean> get() = errorLiveData

    /**
     * Set to true when any remote connection reaches ICE CONNECTED; nothing in this class sets it
     * back to false.
     */
    private val connectedLiveData = MutableLiveData<Boolean>()
    val connected : MutableLiveData<Boolean> get() = connectedLiveData

    private val roomRepository: RoomRepository by lazy {
        RoomRepository()
    }
    /**
     * Remote participants keyed by connection id. It is filled by participant events and the
     * joinRoom reply and emptied by participantLeft. The stats pollers use it to tell whether
     * their participant is still current.
     */
    private val remoteParticipants = HashMap<String?, AliasedParticipant?>()
    /**
     * Main-looper handler that runs all stats polling. Clearing its callbacks stops every poller
     * at once.
     */
    private var handler: Handler =  Handler(Looper.getMainLooper())

    /**
     * Polls one remote connection. The connection and participant are captured when the poller is
     * created, not looked up on each run.
     */
    private inner class StatsPoller(
        private val connection: PeerConnection?,
        private val participant: AliasedParticipant?
    ) : Runnable {
        // Each run queues the next one 9 seconds later on the main looper. Polling stops when the
        // participant is no longer in remoteParticipants, or when leaveSession removes every
        // callback from this handler.
        override fun run() {
            // Uses identity, not equality: if the participant was removed, or replaced under the
            // same id by a new object, this old poller stops without posting itself again.
            if (participant == null || remoteParticipants[participant.peerId] !== participant) return
            if (connection != null) {
                connection.getStats(StatsReportCallback())
            }
            // Schedule the next stats retrieval after 9 seconds
            handler.postDelayed(this, 9000)
        }

        // Takes the first stats entry the report map yields that has an audioLevel member and
        // turns it into an integer speaking value on the participant.
        private inner class StatsReportCallback : RTCStatsCollectorCallback {
            override fun onStatsDelivered(report: RTCStatsReport) {
                val statsMap = report.statsMap
                val rtcStatsList = statsMap.values

                val rtcStatsWithAudioLevel = rtcStatsList.find { it.members.containsKey("audioLevel") }
                rtcStatsWithAudioLevel?.let {
                    val audioLevel = it.members["audioLevel"]
                    if (audioLevel != null) {
                        val values: List<String> =
                            truncateDecimals(audioLevel as Double).toString().split(".")
                        if (values.isNotEmpty()) {
                            // Example: 0.05 is truncated to 0.05 and split into "0" and "05". The
                            // integer part is 0, so the fraction is padded to "050", giving 50. A
                            // level of 0.0 gives "000", which is 0.
                            participant?.mediaIndex = values[0].toInt().takeIf { it > 0 } ?: values[1].padEnd(3, '0').toInt()
                        }
                        "${participant?.participantName} :${participant?.mediaIndex} : $audioLevel"
                        // Sends the participant's name and the new mediaIndex to the repository; a
                        // missing participant sends an empty name and 0.
                        updateAudioLevel(
                            participant?.participantName ?: "", participant?.mediaIndex ?: 0
                        )
                    }
                }
            }
        }
    }

    /**
     * Looks up the participant once, at scheduling time, so the participant must already be in
     * remoteParticipants. The first stats request runs 9 seconds later.
     */
    private fun scheduleStatsPolling(connection: PeerConnection?, s: String) {
        val audioLevelPollingRunnable = StatsPoller(connection, remoteParticipants[s])
        handler.postDelayed(audioLevelPollingRunnable, 9000)

    }

    /**
     * Polls the local connection and writes its result into room.mediaIndex. Unlike StatsPoller,
     * it has no stop check and keeps reposting until the handler's callbacks are removed.
     */
    private fun startStatsPolling(peer: PeerConnection?) {
        val audioLevelPollingRunnable = object : Runnable {
            override fun run() {
                peer?.getStats(object : RTCStatsCollectorCallback {
                    override fun onStatsDelivered(report: RTCStatsReport) {
                        val statsMap = report.statsMap
                        val rtcStatsList = statsMap.values
                        // Find the entry containing audioLevel
                        val rtcStatsWithAudioLevel = rtcStatsList.find { it.members.containsKey("audioLevel") }
                        rtcStatsWithAudioLevel?.let {
                            val audioLevel = it.members["audioLevel"]
                            if (audioLevel != null) {
                                val values: List<String> =
                                    truncateDecimals(audioLevel as Double).toString().split(".")
                                if (values.isNotEmpty()) {
                                    // Same conversion as in StatsPoller: an integer part above
                                    // zero is used directly, otherwise the first three fraction
                                    // digits are used, so 0.5 gives 500.
                                    room?.mediaIndex = values[0].toInt().takeIf { it > 0 } ?: values[1].padEnd(3, '0').toInt()
                                }
                                "${room?.participantName} :${room?.mediaIndex} : $audioLevel"
                                updateAudioLevel(room?.participantName ?: "", room?.mediaIndex ?: 0)
                            }
                        }
                    }
                })
                // Schedule the next stats retrieval after 9 seconds
                handler.postDelayed(this, 9000)
            }
        }
        // Start polling
        handler.postDelayed(audioLevelPollingRunnable, 9000)
    }

    // Reports the current audio level of a participant to the room repository
    fun updateAudioLevel(userId: String, speakingStatus: Int) {
       roomRepository.updateSpeakerSpeakingStatus(userId, speakingStatus)
    }

    /**
     * Only the String onTextMessage and onConnected drive the protocol; the other callbacks do
     * nothing with their arguments.
     */
    val webSocketListener = object : WebSocketListener {
        override fun onStateChanged(websocket: WebSocket, newState: WebSocketState?) {
            logTag.let { "State changed: ${newState?.name}" }
        }

        override fun onContinuationFrame(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onTextFrame(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onBinaryFrame(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onCloseFrame(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onPingFrame(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onPongFrame(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onTextMessage(websocket: WebSocket, text: String) {
            logTag.let { "Text Message $text" }
            // JSONObject throws on text that is not a JSON object. Replies carry "result" and
            // server notifications do not, which is what the branch below relies on.
            val message = JSONObject(text)
            if (message.has("result")) {
                handleResponse(message)
            } else {
                handleEvent(message)
            }
        }

        override fun onTextMessage(websocket: WebSocket, data: ByteArray?) {
            logTag
        }

        override fun onBinaryMessage(websocket: WebSocket?, binary: ByteArray?) {
            TODO("Not yet implemented")
        }

        override fun onSendingHandshake(
            websocket: WebSocket, requestLine: String?, headers: List<Array<String>>?
        ) {
            logTag
        }

        override fun onConnected(websocket: WebSocket, headers: Map<String, List<String>>?) {
            logTag
            // The ping loop starts before joinRoom is sent, so the first ping, which carries the
            // interval, gets a lower id than the join request.
            startPing()
            joinRoom()
        }

        override fun onConnectError(websocket: WebSocket, exception: WebSocketException?) {
            logTag
        }

        override fun onDisconnected(
            websocket: WebSocket,
            serverCloseFrame: WebSocketFrame?,
            clientCloseFrame: WebSocketFrame?,
            closedByServer: Boolean
        ) {
            logTag.let {
                "Disconnected ${serverCloseFrame?.payloadText} " +
                        "${clientCloseFrame?.payloadText} $closedByServer"
            }
        }

        override fun onFrame(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onFrameSent(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onFrameUnsent(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun onThreadCreated(websocket: WebSocket, threadType: ThreadType?, thread: Thread?) {
            logTag
        }

        override fun onThreadStarted(websocket: WebSocket, threadType: ThreadType?, thread: Thread?) {
            logTag
        }

        override fun onThreadStopping(websocket: WebSocket, threadType: ThreadType?, thread: Thread?) {
            logTag
        }

        override fun onError(websocket: WebSocket, cause: WebSocketException?) {
            logTag.let { "Unexpected error! $cause" }
        }

        override fun onFrameError(
            websocket: WebSocket, cause: WebSocketException?, frame: WebSocketFrame?
        ) {
            logTag
        }

        override fun onMessageError(
            websocket: WebSocket?, cause: WebSocketException?, frames: List<WebSocketFrame?>?
        ) {
            logTag.let { "Message error! $cause" }
        }

        override fun onMessageDecompressionError(
            websocket: WebSocket,
            cause: WebSocketException,
            compressed: ByteArray?
        ) {
            logTag
        }

        override fun onTextMessageError(
            websocket: WebSocket, cause: WebSocketException?, data: ByteArray?
        ) {
            logTag.let { "Text message error! $cause" }
        }

        override fun onSendError(
            websocket: WebSocket, cause: WebSocketException?, frame: WebSocketFrame?
        ) {
            logTag.let { "Send error! $cause" }
        }

        override fun onUnexpectedError(
            websocket: WebSocket,
            cause: WebSocketException?
        ) {
            logTag
        }

        override fun onSendingFrame(websocket: WebSocket, frame: WebSocketFrame?) {
            logTag
        }

        override fun handleCallbackError(websocket: WebSocket, cause: Throwable?) {
            logTag.let { "Handle callback error! ${cause?.message}" }
        }
    }

    /**
     * Floors the level to three decimals so its digits can be read as an integer. Example:
     * 0.12345 gives "0.123", then 0.123. Any nonzero result is at
     * least 0.001, which Double.toString prints without an exponent, so the later split always
     * yields two parts.
     */
    fun truncateDecimals(number: Double): Double {
        val df = DecimalFormat("#.###", DecimalFormatSymbols(Locale.ROOT))
        // FLOOR drops digits rather than rounding them, so 0.9999 becomes 0.999 and never rounds
        // up to 1.
        df.setRoundingMode(RoundingMode.FLOOR)
        return df.format(number).toDouble()
    }


    private fun handleEvent(message: JSONObject) {
        // Notifications without params are dropped after this check.
        if (!message.has("params")) {
            logTag.let { "No params $message" }
            return
        }

        // params is read as a string and parsed again, so it must be a JSON object. A missing
        // method throws JSONException.
        val event = JSONObject(message.getString("params"))
        val eventName = message.getString("method")

        when (eventName) {
            "participantJoined" -> onParticipantJoined(event)
            "participantPublished" -> onParticipantPublished(event)
            "participantLeft" -> onParticipantLeft(event)
            "iceCandidate" -> handleIceCandidate(event)
            else -> {
                // Any method name not listed above makes onTextMessage throw instead of ignoring
                // the event.
                throw JSONException("Unknown method: $eventName")
            }
        }
    }

    fun setLeaving(b: Boolean) {
    }


    /**
     * Routes a candidate from the server to the local or a remote connection. Candidates are added
     * to the connection only when signalling is STABLE and a remote description exists. CLOSED
     * connections drop them, and every other case queues them on the participant.
     */
    private fun handleIceCandidate(params: JSONObject) {
        val candidate = IceCandidate(
            params.getString("sdpMid"),
            params.getInt("sdpMLineIndex"),
            params.getString("candidate")
        )
        val senderConnectionId = params.getString("senderConnectionId")

        // A sender id equal to the local peerId targets the local connection. Any other id,
        // including every id when room is null, is looked up in remoteParticipants.
        val participant = if (!room?.peerId.equals(senderConnectionId)) {
            remoteParticipants[senderConnectionId]
        } else {
            room
        }
        val connection = participant?.peerConnection
        val signalingState = connection?.signalingState()

        // A null state means no participant or no connection yet; control falls through to the
        // queue, which does nothing when the participant is null as well.
        if (signalingState != null) {
            when (signalingState) {
                PeerConnection.SignalingState.STABLE -> {
                    if (connection?.remoteDescription != null) {
                        participant?.peerConnection?.addIceCandidate(candidate)
                    } else {
                        // STABLE without a remote description happens before the first offer; the
                        // onSignalingChange handlers drain this list on the next STABLE state.
                        participant?.iceCandidateList?.add(candidate)
                    }

                    return
                }

                PeerConnection.SignalingState.CLOSED -> {
                    return
                }

                else -> {}
            }
        }

        // Reached for any state other than STABLE and CLOSED, for example HAVE_LOCAL_OFFER while
        // the answer is still pending.
        participant?.iceCandidateList?.add(candidate)
    }

    private fun onParticipantLeft(params: JSONObject) {
        val participantId = params.getString("connectionId")
        // An unknown id removes nothing and closes nothing. Once the entry is gone, the
        // participant's StatsPoller stops on its next run.
        val participant = remoteParticipants.remove(participantId)
        if (participant != null) {
            participant.close()
        }

    }

    /**
     * Builds the client data from metadata in three ways: JSON with clientData uses that value;
     * JSON without clientData, or text that is not JSON, throws JSONException inside the try, so
     * the raw metadata string is kept.
     */
    private fun addRemoteParticipant(params: JSONObject): AliasedParticipant {
        val id = params.getString("id")
        var clientData: String = ""
        // getString throws JSONException when metadata is missing, so a participant without
        // metadata aborts here.
        if (params.getString("metadata") != null) {
            val metadata = params.getString("metadata")
            clientData = metadata
            try {
                val metadaJsonObject = JSONObject(metadata)
                clientData = metadaJsonObject.getString("clientData")
                if (clientData == null) {
                    clientData = ""
                }
            } catch (e: JSONException) {
                // Metadata is not JSON; it is used as the client data as it is
            }
        }
        val participant = AliasedParticipant(id, clientData)
        // The map entry must exist before createRemotePeerConnection runs, because that method
        // writes the new connection into this entry and schedules a poller that reads it.
        remoteParticipants[participant.peerId] = participant

        createRemotePeerConnection(participant.peerId ?: "")
        return participant
    }

    private fun onParticipantJoined(params: JSONObject) {
        addRemoteParticipant(params)
    }

    private fun onParticipantPublished( params: JSONObject) {
        val senderId = params.getString("id")
        val p = remoteParticipants[senderId]

        // Only the first stream is offered for. An empty streams array throws, and an unknown
        // sender gives a null participant, for which createRemoteOffer does nothing.
        val streamId = params.getJSONArray("streams").getJSONObject(0).getString("id")
        createRemoteOffer(p, streamId)
    }

    /**
     * Sends the offer made for one remote stream and remembers which participant the request id
     * belongs to, so handleResponse can apply the answer.
     */
    fun receiveVideoFrom(
        sessionDescription: SessionDescription,
        remoteParticipant: AliasedParticipant,
        streamId: String
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["sdpOffer"] = sessionDescription.description
        params["sender"] = streamId
        val id: Int = sendRequestWithParams("receiveVideoFrom", params)
        receiveVideoIds.put(id, remoteParticipant.peerId)
    }

    /**
     * Publishes the local offer with fixed media settings, all sent as strings; videoDimensions is
     * a JSON text nested as a string value. The id is kept so the SDP answer goes to the local
     * connection.
     */
    fun publishVideo(sessionDescription: SessionDescription) {
        val params: MutableMap<String, String> = HashMap()
        params["audioActive"] = "true"
        params["videoActive"] = "true"
        params["doLoopback"] = "false"
        params["frameRate"] = "30"
        params["hasAudio"] = "true"
        params["hasVideo"] = "true"
        params["typeOfVideo"] = "CAMERA"
        params["videoDimensions"] = "{\"width\":320, \"height\":240}"
        params["sdpOffer"] = sessionDescription.description
        val id: Int = sendRequestWithParams("publishVideo", params)
        publishVideoId.set(id)

    }

    /**
     * endpointName is added only for a non-null sender id; the local connection passes room.peerId
     * and each remote connection passes its own connection id.
     */
    fun sendIceCandidate(
        candidate: IceCandidate?,
        senderConnectionId: String?
    ) {
        val params: MutableMap<String, String?> = HashMap()
        senderConnectionId?.let {
            params["endpointName"] = it
        }
        params["candidate"] = candidate?.sdp
        params["sdpMid"] = candidate?.sdpMid
        params["sdpMLineIndex"] = candidate?.sdpMLineIndex.toString()
        val id: Int = sendRequestWithParams("onIceCandidate", params)
        iceCandidateIds.add(id)
    }

    /**
     * leaveRoom is sent before the socket is closed so the server can receive it. The handler is
     * cleared before the factory is disposed, which stops every stats poller.
     */
    fun leaveSession() {
        // Runs on an IO coroutine, so the caller does not wait for the socket to close.
        CoroutineScope(Dispatchers.IO).launch {
            setLeaving(true)
            leaveRoom()
            webSocket?.disconnect()
            // With the executor's default policy, shutdown cancels the periodic ping task, so no
            // ping follows leaveRoom.
            executor.shutdown()
            room?.close()
            remoteParticipants.values.forEach { it?.close() }
            handler.removeCallbacksAndMessages(null)
            peerConnectionFactory?.dispose()
            peerConnectionFactory = null
        }
    }

    fun leaveRoom() {
        // Stores the id so the reply can close the socket if it is still open.
        leaveRoomId.set(sendRequest("leaveRoom"))
    }

    /**
     * Must be called once before anything else: it prepares the factory and the local audio track
     * that joinRoom and its reply rely on, and only then opens the socket.
     */
    fun init(context: Context, token: String) {
        this.token = token
        val sessionId = Uri.parse(token).getQueryParameter("sessionId")
        val initOptions =
            PeerConnectionFactory.InitializationOptions.builder(context)
        initOptions.setEnableInternalTracer(true)
        // PeerConnectionFactory.initialize has to run before the builder below creates a factory.
        PeerConnectionFactory.initialize(
            initOptions.createInitializationOptions()
        )
        val options = PeerConnectionFactory.Options()
        val defaultVideoEncoderFactory: SoftwareVideoEncoderFactory = SoftwareVideoEncoderFactory()
        val defaultVideoDecoderFactory: SoftwareVideoDecoderFactory = SoftwareVideoDecoderFactory()

        peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(defaultVideoEncoderFactory)
            .setVideoDecoderFactory(defaultVideoDecoderFactory)
            .setOptions(options)
            .createPeerConnectionFactory()

        room = VideoParticipant(
            ServiceLocator.sessionComponent.onboardingData?.userData?.id, context
        )


        // The audio source is built with empty constraints. The track is created once here and
        // reused by the local connection and by every remote connection.
        room?.audioTrack = peerConnectionFactory?.createAudioTrack(
            "101",
            peerConnectionFactory?.createAudioSource(
                MediaConstraints()
            )
        )

        // Connecting last means onConnected, which sends joinRoom, always finds the factory and
        // the local participant in place.
        connectWebSocket()
    }

    private fun connectWebSocket() {
        // connect() blocks until the handshake finishes or fails, so it runs on the IO dispatcher.
        // Each of the caught failures sets connectionFailed and posts true to error.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val factory = WebSocketFactory()
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, trustManagers, SecureRandom())
                factory.sslContext = sslContext
                // Hostname verification is requested as well, so the certificate must match the
                // host as well as chain to a trusted CA.
                factory.setVerifyHostname(true)
                webSocket = factory.createSocket(ApiClient.awsSocketUrl + "openvidu")
                webSocket?.addListener(webSocketListener)
                webSocket?.connect()
            } catch (e: KeyManagementException) {
                e.message
                error.postValue(true)
                connectionFailed = true
            } catch (e: NoSuchAlgorithmException) {
                e.message
                error.postValue(true)
                connectionFailed = true
            } catch (e: IOException) {
                e.message
                error.postValue(true)
                connectionFailed = true
            } catch (e: WebSocketException) {
                e.message
                error.postValue(true)
                connectionFailed = true
            }
        }
    }

    /**
     * Synchronised, so the read of requestCounter, the send and the increment happen as one step
     * and two callers never share an id.
     */
    @Synchronized
    fun sendRequestWithParams(method: String, params: Map<String, String?>): Int {
        // The id is read before sending and the counter advanced only afterwards. A JSONException
        // returns -1 with nothing sent and the counter unchanged.
        val request = requestCounter.get()
        val message = JSONObject()
        try {
            val jsonParams = JSONObject()
            for (entry in params.entries) {
                // With org.json, putting a null value removes the key, so null entries such as a
                // missing token or sdpMid are left out of the request.
                jsonParams.put(entry.key, entry.value)
            }
            message.put("jsonrpc", "2.0")
            message.put("method", method)
            message.put("id", request)
            message.put("params", jsonParams)
        } catch (_: JSONException) {
            return -1
        }
        // With no socket, nothing is sent but the id is still used up and returned.
        webSocket?.sendText(message.toString())

        requestCounter.incrementAndGet()
        return request
    }


    fun sendRequest(method: String): Int {
        return sendRequestWithParams(method, emptyMap())
    }

    // Sends a ping every 5 seconds; the first one also sets the interval on the server
    private fun startPing() {
        // Initial delay 0 and then 5 seconds between the end of one run and the start of the next.
        // Only while pingId is still -1 does a ping carry the interval; after the first send it
        // holds a real id, so later pings have empty params.
        executor.scheduleWithFixedDelay({
            val params: MutableMap<String, String?> = HashMap()
            if (pingId.get() == -1) {
                params["interval"] = "5000"
            }
            pingId.set(sendRequestWithParams("ping", params))
        }, 0L, 5L, TimeUnit.SECONDS)
    }


    private fun handleResponse(message: JSONObject) {
        // result is read as a string and parsed again, so it must be a JSON object; otherwise
        // JSONObject throws.
        val id = message.getInt("id")
        val result = message.getString("result")
        val resultJson = JSONObject(result)
        var peerId: String

        if (resultJson.has("value")) {
            // Ping replies are dropped here, before the id dispatch, so they never reach the
            // unrecognised-response branch.
            if (resultJson.getString("value") == "pong") return
        }

        // Branches are tried in order against the stored ids. Ids not yet sent are still -1, which
        // a reply id cannot equal, so they never match.
        when (id) {
            joinRoomId.get() -> {
                coturnIp = resultJson.getString("coturnIp")
                turnUsername = resultJson.getString("turnUsername")
                turnCredential = resultJson.getString("turnCredential")
                "coturnIp : $coturnIp , turnUsername : $turnUsername , turnCredential: $turnCredential "
                peerId = resultJson.getString("id")
                room?.peerId = peerId
                // The local connection is built here because it needs the TURN details just
                // stored. Transceivers are then set to SEND_ONLY, so it only publishes audio.
                val peerConnection = createLocalPeerConnection()
                peerConnection?.addTrack(room?.audioTrack)
                peerConnection?.transceivers!!.forEach { transceiver ->
                    transceiver.direction = RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
                }
                room?.peerConnection = peerConnection
                val sdpConstraints = MediaConstraints()
                sdpConstraints.mandatory.add(
                    MediaConstraints.KeyValuePair(
                        "offerToReceiveAudio",
                        "true"
                    )
                )

                // The offer's success callback sets the local description and sends publishVideo;
                // the answer comes back through the publishVideoId branch below.
                createLocalOffer(sdpConstraints)

                // value must be an array, or this throws; remote participants are added only after
                // the local offer has been started.
                val existingParticipants = resultJson.getJSONArray("value")
                if (existingParticipants.length() > 0) {
                    addRemoteParticipantsAlreadyInRoom(resultJson)
                }
            }

            leaveRoomId.get() -> {
                if (webSocket != null && webSocket?.isOpen == true) {
                    webSocket?.disconnect()
                }
            }

            publishVideoId.get() -> {
                val remoteSdp =
                    SessionDescription(SessionDescription.Type.ANSWER, resultJson.getString("sdpAnswer"))
                room?.peerConnection?.setRemoteDescription(
                    SdpObserverAdapter("localSetRemoteDesc"),
                    remoteSdp
                )
            }

            else -> {
                // Replies that match none of the stored single ids are looked up in the two id
                // collections.
                if (receiveVideoIds.containsKey(id)) {
                    val remoteSdp = SessionDescription(
                        SessionDescription.Type.ANSWER,
                        resultJson.getString("sdpAnswer")
                    )

                    // remove both returns the peerId and drops the mapping, so a repeated reply
                    // finds no participant and the null connection ignores it.
                    val p = remoteParticipants[receiveVideoIds.remove(id)]
                    p?.peerConnection?.setRemoteDescription(
                        SdpObserverAdapter("remoteSetRemoteDesc"),
                        remoteSdp
                    )
                } else if (iceCandidateIds.contains(id)) {
                    iceCandidateIds.remove(id)
                } else {
                    logTag.let { "Unrecognized server response: $resultJson" }
                }
            }
        }
    }

    /**
     * Builds the publishing connection. All ICE candidates it gathers are sent with the local
     * peerId as endpointName.
     */
    private fun createLocalPeerConnection(): PeerConnection? {
        val iceServers: MutableList<PeerConnection.IceServer> = ArrayList()
        // STUN and TURN both point at coturnIp and share the same credentials from the joinRoom
        // reply.
        val peerIceServer =
            PeerConnection.IceServer.builder(listOf("stun:${coturnIp}", "turn:${coturnIp}")).setUsername(turnUsername)
                .setPassword(turnCredential).createIceServer()
        iceServers.add(peerIceServer)
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        // GATHER_CONTINUALLY keeps producing candidates after the first gathering, and each one
        // goes out through sendIceCandidate.
        rtcConfig.continualGatheringPolicy =
            PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA
        rtcConfig.enableDtlsSrtp = true
        // Unified Plan is the SDP mode under which transceivers can be read, as both builders do
        // after adding the track.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN

        val p = peerConnectionFactory?.createPeerConnection(
            rtcConfig, object : PeerConnectionObserver("local") {
                override fun onIceCandidate(iceCandidate: IceCandidate?) {
                    super.onIceCandidate(iceCandidate)
                    sendIceCandidate(iceCandidate, room?.peerId)
                }

                override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
                    super.onSignalingChange(signalingState)
                    // Once signalling is stable, drain the ICE candidates queued on the local
                    // participant while the remote description was not yet set
                    if (PeerConnection.SignalingState.STABLE == signalingState) {
                        // Candidates are removed as they are added, so each queued candidate is
                        // applied once even if STABLE is reached again.
                        val it1 = room?.iceCandidateList?.iterator() ?: return
                        while (it1.hasNext()) {
                            room?.peerConnection?.addIceCandidate(it1.next())
                            it1.remove()
                        }
                    }
                }
            })

        // The local poller starts as soon as the connection exists; its first stats request runs 9
        // seconds later.
        startStatsPolling(p)
        return p
    }

    /**
     * Builds a receive-only connection for one remote participant and attaches it to that
     * participant's map entry. The participant must already be in remoteParticipants.
     */
    private fun createRemotePeerConnection(connectionId: String) {
        val iceServers: MutableList<PeerConnection.IceServer> = ArrayList()
        val peerIceServer =
            PeerConnection.IceServer.builder(listOf("stun:${coturnIp}", "turn:${coturnIp}")).setUsername(turnUsername)
                .setPassword(turnCredential).createIceServer()
        iceServers.add(peerIceServer)

        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        rtcConfig.continualGatheringPolicy =
            PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA
        rtcConfig.enableDtlsSrtp = true
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN

        val p = peerConnectionFactory?.createPeerConnection(
            rtcConfig, object : PeerConnectionObserver("remotePeerCreation") {
                override fun onIceCandidate(iceCandidate: IceCandidate?) {
                    super.onIceCandidate(iceCandidate)
                    sendIceCandidate(iceCandidate, connectionId)
                }

                override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<MediaStream>?) {
                    super.onAddTrack(receiver, mediaStreams)
                    receiver?.track()
                }

                override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
                    super.onSignalingChange(signalingState)
                    // Once signalling is stable, drain the ICE candidates queued
                    // while the remote description was not yet set
                    if (PeerConnection.SignalingState.STABLE == signalingState) {
                        // The participant is looked up when the event fires, so candidates queued
                        // after this connection was created are drained as well.
                        val remoteParticipant = remoteParticipants[connectionId]
                        val it1 = remoteParticipant?.iceCandidateList!!.iterator()
                        while (it1.hasNext()) {
                            val candidate = it1.next()
                            remoteParticipant?.peerConnection?.addIceCandidate(candidate)
                            it1.remove()
                        }
                    }
                }

                // Only CONNECTED is acted on; failure or disconnection states post nothing.
                override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                    state?.let {
                        when (it) {
                            PeerConnection.IceConnectionState.CONNECTED -> {
                                connectedLiveData.postValue(true)
                            }

                            else -> {}
                        }
                    }
                }
            })

        // adding Transceiver
        p?.addTrack(room?.audioTrack)
        // Every transceiver, including the one just created by addTrack, is set to RECV_ONLY, so
        // this connection only receives.
        p?.transceivers?.forEach { transceiver ->
                transceiver.direction = RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
        }


        // The connection is stored only if the participant is still in the map, and the poller is
        // scheduled with that same map entry.
        remoteParticipants[connectionId]?.peerConnection = p
        scheduleStatsPolling(p, connectionId)

    }
    /**
     * The room parameter is the joinRoom reply object, not the room field. A failure in one
     * participant's streams is caught so later participants are still handled, but a failure in
     * addRemoteParticipant ends the loop.
     */
    private fun addRemoteParticipantsAlreadyInRoom(room: JSONObject) {
        val existingParticipants = room.getJSONArray("value")
        for (i in 0 until existingParticipants.length()) {
            val participantJson = existingParticipants.getJSONObject(i)
            val participant = addRemoteParticipant(participantJson)
            try {
                val streams = participantJson.getJSONArray("streams")
                for (j in 0 until streams.length()) {
                    val streamId = streams.getJSONObject(j).getString("id")
                    // One offer and one receiveVideoFrom request are sent per stream, each with
                    // its own id in receiveVideoIds.
                    createRemoteOffer(participant, streamId)
                }
            } catch (e: Exception) {
                "Error in addRemoteParticipantsAlreadyInRoom: " + e.localizedMessage
            }
        }
    }

    /**
     * A null participant, or one without a connection, makes this a no-op: no offer and no
     * request.
     */
    private fun createRemoteOffer(
        remoteParticipant: AliasedParticipant?, streamId: String
    ) {
        val sdpConstraints = MediaConstraints()
        sdpConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "offerToReceiveAudio",
                "true"
            )
        )
        remoteParticipant?.peerConnection?.createOffer(object : SdpObserverAdapter("remote offer sdp") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                // The offer is sent without waiting for setLocalDescription to report; both calls
                // share the offer object.
                remoteParticipant.peerConnection?.setLocalDescription(
                    SdpObserverAdapter("remoteSetLocalDesc"),
                    sessionDescription
                )
                receiveVideoFrom(sessionDescription, remoteParticipant, streamId)
            }

            override fun onCreateFailure(s: String) {
                super.onCreateFailure(s)
            }

        }, sdpConstraints)
    }

    /**
     * Sends the join request whose reply drives the whole setup. Metadata is Gson JSON of the
     * local name, the user id and whether the room type equals the create-room event. A null room
     * id is left out of params.
     */
    fun joinRoom() {
        val params: MutableMap<String, String?> = HashMap()
        val gson = Gson()
        val metadata = Metadatas(
            room?.participantName,
            ServiceLocator.sessionComponent.onboardingData?.userData?.id,
            ServiceLocator.sessionComponent.roomType == RoomAction.CREATE_ROOM.event
        )
        params["metadata"] = gson.toJson(metadata)
        params["secret"] = ""
        params["session"] = ServiceLocator.sessionComponent.getRoomsData()?.roomId
        params["platform"] = "Android " + Build.VERSION.SDK_INT
        params["token"] = token

        val id: Int = sendRequestWithParams("joinRoom", params)
        joinRoomId.set(id)
    }

    /**
     * The local offer asks to receive audio; its success callback applies the offer locally and
     * then publishes it.
     */
    private fun createLocalOffer(sdpConstraints: MediaConstraints) {
        room?.peerConnection?.createOffer(object : SdpObserverAdapter("local offer sdp") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                sessionDescription.toString()
                room?.peerConnection?.setLocalDescription(
                    SdpObserverAdapter("local set local"),
                    sessionDescription
                )
                publishVideo(sessionDescription)
            }

            override fun onCreateFailure(s: String) {
                super.onCreateFailure(s)
            }

        }, sdpConstraints)
    }
}
