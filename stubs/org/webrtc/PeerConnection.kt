// Stand-in for WebRTC's Java API (org.webrtc, the media engine), written for this app. It loads no native library
// and moves no media; its peer connection only walks the offer/answer/ICE states so that the app's signalling runs:
// - createOffer/createAnswer answer onCreateSuccess with a generated SDP (an m-line per transceiver, plus one for data
//   channels; the o= line names this connection by its session id); a wrong state gives onCreateFailure.
// - setLocalDescription/setRemoteDescription move the signaling state (onSignalingChange) and answer onSetSuccess,
//   or onSetFailure in a wrong state or for text that is no SDP. A remote description whose m-lines send media
//   gives each such m-line a remote track: onAddTrack/onTrack per track, then onAddStream per stream.
// - After the local description is set, two host candidates on 127.0.0.1 are gathered (onIceGatheringChange,
//   onIceCandidate). Once both descriptions are set and the state is STABLE, ICE goes CHECKING then CONNECTED
//   (onIceConnectionChange, onConnectionChange); data channels open and the channels the remote SDP names are
//   announced with onDataChannel.
// - addIceCandidate accepts a candidate (true) once a remote description is set; close() moves everything to CLOSED.
// Callbacks run on one background "signaling_thread", as the real library's do.
package org.webrtc

import java.security.SecureRandom
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Offer, answer, description and ICE steps run as blocks posted to the one signaling thread.
 * addTrack, addStream, addIceCandidate and createDataChannel change the lists on the caller's
 * thread. Unlike WebRTC, no transport exists behind this class. The SDP it writes and reads is a
 * minimal text form, and ICE reaches CONNECTED on fixed timers whatever candidates arrive.
 */
class PeerConnection internal constructor(private val config: RTCConfiguration, private val observer: Observer?) {
    enum class IceGatheringState { NEW, GATHERING, COMPLETE }
    enum class IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    enum class PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    enum class SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
    enum class SdpSemantics { PLAN_B, UNIFIED_PLAN }
    enum class ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }
    enum class BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    enum class RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    enum class TcpCandidatePolicy { ENABLED, DISABLED }
    enum class KeyType { RSA, ECDSA }

    class IceServer private constructor(@JvmField val urls: List<String>, @JvmField val username: String, @JvmField val password: String) {
        class Builder internal constructor(private val urls: List<String>) {
            private var username = ""
            private var password = ""
            fun setUsername(username: String?): Builder = apply { this.username = username ?: "" }
            fun setPassword(password: String?): Builder = apply { this.password = password ?: "" }
            fun createIceServer() = IceServer(urls, username, password)
        }

        override fun toString() = "$urls [$username:$password]"

        companion object {
            @JvmStatic fun builder(uri: String) = Builder(listOf(uri))
            @JvmStatic fun builder(urls: List<String>) = Builder(urls)
        }
    }

    class RTCConfiguration(@JvmField var iceServers: List<IceServer>) {
        @JvmField var bundlePolicy = BundlePolicy.BALANCED
        @JvmField var rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE
        @JvmField var tcpCandidatePolicy = TcpCandidatePolicy.ENABLED
        @JvmField var continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE
        @JvmField var keyType = KeyType.ECDSA
        @JvmField var sdpSemantics = SdpSemantics.UNIFIED_PLAN
        @JvmField var enableDtlsSrtp: Boolean? = null
    }

    /** The real interface's callbacks; each does nothing unless overridden. */
    interface Observer {
        fun onSignalingChange(newState: SignalingState) {}
        fun onIceConnectionChange(newState: IceConnectionState?) {}
        fun onStandardizedIceConnectionChange(newState: IceConnectionState?) {}
        fun onConnectionChange(newState: PeerConnectionState?) {}
        fun onIceConnectionReceivingChange(receiving: Boolean) {}
        fun onIceGatheringChange(newState: IceGatheringState?) {}
        fun onIceCandidate(candidate: IceCandidate?) {}
        fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
        fun onAddStream(stream: MediaStream?) {}
        fun onRemoveStream(stream: MediaStream?) {}
        fun onDataChannel(dataChannel: DataChannel?) {}
        fun onRenegotiationNeeded() {}
        fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {}
        fun onTrack(transceiver: RtpTransceiver?) {}
    }

    /** One m-line of an SDP, as far as the stand-in reads and writes it. */
    private class MLine(val kind: String, val mid: String, val direction: String, val streamId: String?, val labels: List<String>) {
        val sends get() = direction == "sendrecv" || direction == "sendonly"
        val receives get() = direction == "sendrecv" || direction == "recvonly"
    }

    private val sessionId = random.nextLong() and Long.MAX_VALUE
    private val ufrag = token(4)
    private val pwd = token(24)
    private val fingerprint = (1..32).joinToString(":") { "%02X".format(random.nextInt(256)) }
    private val streamId = token(12)
    private val transceiverList = CopyOnWriteArrayList<RtpTransceiver>()
    private val channels = CopyOnWriteArrayList<DataChannel>()
    private val remoteCandidates = CopyOnWriteArrayList<IceCandidate>()
    private val remoteStreams = LinkedHashMap<String, MediaStream>()
    private var remoteLabels = emptyList<String>()
    private var applicationMid: String? = null
    private var gathering = false
    private var iceStarted = false

    @Volatile private var signaling = SignalingState.STABLE
    @Volatile private var ice = IceConnectionState.NEW
    @Volatile private var connection = PeerConnectionState.NEW
    @Volatile private var gatheringState = IceGatheringState.NEW
    @Volatile private var closed = false

    @Volatile var localDescription: SessionDescription? = null
        private set
    @Volatile var remoteDescription: SessionDescription? = null
        private set

    val transceivers: List<RtpTransceiver> get() = ArrayList(transceiverList)
    val senders: List<RtpSender> get() = transceiverList.map { it.sender }
    val receivers: List<RtpReceiver> get() = transceiverList.map { it.receiver }

    fun signalingState() = signaling
    fun iceConnectionState() = ice
    fun connectionState() = connection
    fun iceGatheringState() = gatheringState

    fun createOffer(observer: SdpObserver, constraints: MediaConstraints?) = post {
        if (closed) return@post observer.onCreateFailure("CreateOffer called when PeerConnection is closed.")
        for ((kind, key) in listOf(MediaStreamTrack.AUDIO_TRACK_KIND to "OfferToReceiveAudio", MediaStreamTrack.VIDEO_TRACK_KIND to "OfferToReceiveVideo")) {
            if (constraints?.isTrue(key) == true && transceiverList.none { it.receiver.track().kind() == kind && !it.isStopped() }) {
                newTransceiver(kind, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)
            }
        }
        val lines = transceiverList.filter { !it.isStopped() }.map { t ->
            val mid = t.mid ?: nextMid().also { t.mid = it }
            MLine(t.receiver.track().kind(), mid, direction(sends(t), receives(t)), streamId, emptyList())
        }.toMutableList()
        if (channels.isNotEmpty() || applicationMid != null) {
            val mid = applicationMid ?: nextMid().also { applicationMid = it }
            lines += MLine("application", mid, "sendrecv", null, channels.map { it.label() })
        }
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, sdpText(lines, offer = true)))
    }

    fun createAnswer(observer: SdpObserver, constraints: MediaConstraints?) = post {
        val remote = remoteDescription?.let { parse(it.description) }
        if (closed || signaling != SignalingState.HAVE_REMOTE_OFFER || remote == null) {
            return@post observer.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state.")
        }
        val lines = remote.map { m ->
            if (m.kind == "application") return@map MLine(m.kind, m.mid, "sendrecv", null, channels.map { it.label() })
            val t = transceiverList.firstOrNull { it.mid == m.mid }
            MLine(m.kind, m.mid, direction(t != null && sends(t) && m.receives, t != null && receives(t) && m.sends), streamId, emptyList())
        }
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, sdpText(lines, offer = false)))
    }

    fun setLocalDescription(observer: SdpObserver, sdp: SessionDescription) = post {
        val next = if (closed) null else when (sdp.type) {
            SessionDescription.Type.OFFER -> SignalingState.HAVE_LOCAL_OFFER.takeIf { signaling == SignalingState.STABLE || signaling == it }
            SessionDescription.Type.PRANSWER -> SignalingState.HAVE_LOCAL_PRANSWER.takeIf { signaling == SignalingState.HAVE_REMOTE_OFFER || signaling == it }
            SessionDescription.Type.ANSWER -> SignalingState.STABLE.takeIf { signaling == SignalingState.HAVE_REMOTE_OFFER || signaling == SignalingState.HAVE_LOCAL_PRANSWER }
            SessionDescription.Type.ROLLBACK -> SignalingState.STABLE
        }
        // In this stub any text starting with v= passes this check. WebRTC rejects an SDP it
        // cannot fully parse.
        if (next == null || parse(sdp.description) == null) {
            return@post observer.onSetFailure("Failed to set local ${sdp.type.canonicalForm()} sdp: Called in wrong state: $signaling")
        }
        localDescription = sdp
        changeSignaling(next)
        observer.onSetSuccess()
        startGathering()
        startIceIfNegotiated()
    }

    fun setRemoteDescription(observer: SdpObserver, sdp: SessionDescription) = post {
        val next = if (closed) null else when (sdp.type) {
            SessionDescription.Type.OFFER -> SignalingState.HAVE_REMOTE_OFFER.takeIf { signaling == SignalingState.STABLE || signaling == it }
            SessionDescription.Type.PRANSWER -> SignalingState.HAVE_REMOTE_PRANSWER.takeIf { signaling == SignalingState.HAVE_LOCAL_OFFER || signaling == it }
            SessionDescription.Type.ANSWER -> SignalingState.STABLE.takeIf { signaling == SignalingState.HAVE_LOCAL_OFFER || signaling == SignalingState.HAVE_REMOTE_PRANSWER }
            SessionDescription.Type.ROLLBACK -> SignalingState.STABLE
        }
        if (next == null) return@post observer.onSetFailure("Failed to set remote ${sdp.type.canonicalForm()} sdp: Called in wrong state: $signaling")
        val lines = parse(sdp.description) ?: return@post observer.onSetFailure("Failed to parse SessionDescription. ${sdp.description}")
        remoteDescription = sdp
        changeSignaling(next)
        val added = ArrayList<Pair<RtpTransceiver, MediaStream>>()
        for (m in lines) {
            if (m.kind == "application") { remoteLabels = m.labels; continue }
            if (m.kind != MediaStreamTrack.AUDIO_TRACK_KIND && m.kind != MediaStreamTrack.VIDEO_TRACK_KIND) continue
            val t = transceiverList.firstOrNull { it.mid == m.mid }
                ?: transceiverList.firstOrNull { it.mid == null && !it.isStopped() && it.receiver.track().kind() == m.kind }?.also { it.mid = m.mid }
                ?: newTransceiver(m.kind, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY).also { it.mid = m.mid }
            val stream = remoteStreams.getOrPut(m.streamId ?: "default") { MediaStream(m.streamId ?: "default") }
            val track = t.receiver.track()
            if (m.sends && track !in stream.audioTracks && track !in stream.videoTracks) {
                if (track is AudioTrack) stream.addTrack(track) else stream.addTrack(track as VideoTrack)
                added += t to stream
            }
        }
        for ((t, stream) in added) {
            this.observer?.onAddTrack(t.receiver, arrayOf(stream))
            this.observer?.onTrack(t)
        }
        added.map { it.second }.distinct().forEach { this.observer?.onAddStream(it) }
        observer.onSetSuccess()
        startIceIfNegotiated()
    }

    /**
     * This stub only stores the candidate; it never pairs or checks it. In WebRTC, remote
     * candidates feed the connectivity checks that decide whether ICE connects.
     */
    fun addIceCandidate(candidate: IceCandidate?): Boolean {
        if (closed || candidate == null || remoteDescription == null) return false
        remoteCandidates += candidate
        return true
    }

    fun addTrack(track: MediaStreamTrack?): RtpSender? {
        if (closed || track == null) return null
        val reused = transceiverList.firstOrNull { it.sender.track == null && !it.isStopped() && it.receiver.track().kind() == track.kind() }
        if (reused != null) {
            reused.sender.track = track
            reused.direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV
        }
        val sender = (reused ?: newTransceiver(track.kind(), track, RtpTransceiver.RtpTransceiverDirection.SEND_RECV)).sender
        renegotiationNeeded()
        return sender
    }

    /** Plan B style: the stream's tracks are added one by one. */
    fun addStream(stream: MediaStream?): Boolean {
        if (closed || stream == null) return false
        (stream.audioTracks + stream.videoTracks).forEach { addTrack(it) }
        return true
    }

    fun createDataChannel(label: String, init: DataChannel.Init?): DataChannel? {
        if (closed) return null
        val channel = DataChannel(label, init?.id?.takeIf { it >= 0 } ?: channels.size)
        channels += channel
        if (ice == IceConnectionState.CONNECTED) post { channel.moveTo(DataChannel.State.OPEN) } else if (channels.size == 1) renegotiationNeeded()
        return channel
    }

    /**
     * This stub reports one transport entry, plus one inbound-rtp entry per audio receiver with
     * audioLevel always 0.0. WebRTC's report holds many more kinds of stats, such as candidates,
     * candidate pairs and codecs.
     */
    fun getStats(callback: RTCStatsCollectorCallback) = post {
        val now = System.currentTimeMillis() * 1000.0
        val stats = LinkedHashMap<String, RTCStats>()
        stats["T01"] = RTCStats(now, "transport", "T01", mapOf("dtlsState" to if (ice == IceConnectionState.CONNECTED) "connected" else "new"))
        transceiverList.filter { it.receiver.track() is AudioTrack }.forEachIndexed { i, t ->
            val id = "IT01A$i"
            stats[id] = RTCStats(now, "inbound-rtp", id, mapOf("kind" to "audio", "trackIdentifier" to t.receiver.id(), "audioLevel" to 0.0))
        }
        callback.onStatsDelivered(RTCStatsReport(now, stats))
    }

    /** Ends every state in CLOSED; the observer hears it before close() returns, as with the real library. */
    fun close() = sync {
        if (closed) return@sync
        closed = true
        changeSignaling(SignalingState.CLOSED)
        changeIce(IceConnectionState.CLOSED, PeerConnectionState.CLOSED)
        channels.forEach { it.moveTo(DataChannel.State.CLOSED) }
    }

    /**
     * In this stub this is the same as close. WebRTC's dispose also frees the native connection.
     */
    fun dispose() = close()

    private fun newTransceiver(kind: String, track: MediaStreamTrack?, direction: RtpTransceiver.RtpTransceiverDirection): RtpTransceiver {
        val audio = kind == MediaStreamTrack.AUDIO_TRACK_KIND
        val remoteTrack = if (audio) AudioTrack(token(8)) else VideoTrack(token(8))
        val type = if (audio) MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO else MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
        return RtpTransceiver(type, RtpSender(track), RtpReceiver(remoteTrack), direction).also { transceiverList += it }
    }

    private fun sends(t: RtpTransceiver) = t.sender.track != null &&
        (t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY)

    private fun receives(t: RtpTransceiver) =
        t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || t.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY

    private fun direction(send: Boolean, receive: Boolean) =
        if (send && receive) "sendrecv" else if (send) "sendonly" else if (receive) "recvonly" else "inactive"

    private fun nextMid() = (transceiverList.count { it.mid != null } + (if (applicationMid != null) 1 else 0)).toString()

    /**
     * Each kind gets one fixed codec (opus for audio, VP8 for video), and no candidate lines are
     * written. WebRTC's SDP lists every supported codec with its parameters. The a=x-datachannel
     * lines that carry data channel labels do not exist in WebRTC's SDP; only this stub's parse
     * reads them back.
     */
    private fun sdpText(lines: List<MLine>, offer: Boolean) = buildString {
        append("v=0\r\no=- $sessionId 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
        if (lines.isNotEmpty()) append("a=group:BUNDLE ${lines.joinToString(" ") { it.mid }}\r\n")
        append("a=msid-semantic: WMS $streamId\r\n")
        for (m in lines) {
            append(when (m.kind) {
                "audio" -> "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
                "video" -> "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
                else -> "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"
            })
            append("c=IN IP4 0.0.0.0\r\na=ice-ufrag:$ufrag\r\na=ice-pwd:$pwd\r\na=fingerprint:sha-256 $fingerprint\r\n")
            append("a=setup:${if (offer) "actpass" else "active"}\r\na=mid:${m.mid}\r\n")
            if (m.kind == "application") {
                append("a=sctp-port:5000\r\n")
                m.labels.forEach { append("a=x-datachannel:$it\r\n") }
                continue
            }
            append("a=${m.direction}\r\na=rtcp-mux\r\n")
            if (m.sends) append("a=msid:${m.streamId} ${m.kind}-${m.mid}\r\n")
            append(if (m.kind == "audio") "a=rtpmap:111 opus/48000/2\r\n" else "a=rtpmap:96 VP8/90000\r\n")
        }
    }

    /** The m-lines of [sdp], or null when it is no SDP. */
    private fun parse(sdp: String): List<MLine>? {
        if (!sdp.trimStart().startsWith("v=")) return null
        val out = ArrayList<MLine>()
        var kind: String? = null
        var mid = ""
        var dir = "sendrecv"
        var stream: String? = null
        val labels = ArrayList<String>()
        fun flush() { kind?.let { out += MLine(it, mid.ifEmpty { out.size.toString() }, dir, stream, labels.toList()) } }
        for (line in sdp.lines().map { it.trim() }) {
            when {
                line.startsWith("m=") -> { flush(); kind = line.substring(2).substringBefore(' '); mid = ""; dir = "sendrecv"; stream = null; labels.clear() }
                kind == null -> {}
                line.startsWith("a=mid:") -> mid = line.substring(6)
                line in setOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive") -> dir = line.substring(2)
                line.startsWith("a=msid:") -> stream = line.substring(7).substringBefore(' ')
                line.startsWith("a=x-datachannel:") -> labels += line.substring(16)
            }
        }
        flush()
        return out
    }

    private fun changeSignaling(next: SignalingState) {
        if (signaling == next) return
        signaling = next
        observer?.onSignalingChange(next)
    }

    private fun changeIce(next: IceConnectionState, peer: PeerConnectionState) {
        if (ice == next) return
        ice = next
        connection = peer
        observer?.onIceConnectionChange(next)
        observer?.onStandardizedIceConnectionChange(next)
        observer?.onConnectionChange(peer)
    }

    private fun renegotiationNeeded() = post { if (!closed && signaling == SignalingState.STABLE) observer?.onRenegotiationNeeded() }

    private fun startGathering() {
        val mid = parse(localDescription?.description ?: "")?.firstOrNull()?.mid ?: return
        if (gathering) return
        gathering = true
        post(20) {
            if (closed) return@post
            gatheringState = IceGatheringState.GATHERING
            observer?.onIceGatheringChange(gatheringState)
            val port = 40000 + random.nextInt(20000)
            observer?.onIceCandidate(IceCandidate(mid, 0, "candidate:${random.nextInt(Int.MAX_VALUE)} 1 udp 2122260223 127.0.0.1 $port typ host generation 0 ufrag $ufrag network-id 1"))
            if (config.tcpCandidatePolicy == TcpCandidatePolicy.ENABLED) {
                observer?.onIceCandidate(IceCandidate(mid, 0, "candidate:${random.nextInt(Int.MAX_VALUE)} 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active generation 0 ufrag $ufrag network-id 1"))
            }
            if (config.continualGatheringPolicy == ContinualGatheringPolicy.GATHER_ONCE) {
                gatheringState = IceGatheringState.COMPLETE
                observer?.onIceGatheringChange(gatheringState)
            }
        }
    }

    /**
     * ICE goes to CHECKING 60 ms after this call and to CONNECTED 160 ms after it, on timers
     * alone, with no connectivity check. So a connection here never reaches FAILED or
     * DISCONNECTED, unlike in WebRTC.
     */
    private fun startIceIfNegotiated() {
        if (iceStarted || localDescription == null || remoteDescription == null || signaling != SignalingState.STABLE) return
        iceStarted = true
        post(60) { if (!closed) changeIce(IceConnectionState.CHECKING, PeerConnectionState.CONNECTING) }
        post(160) {
            if (closed) return@post
            changeIce(IceConnectionState.CONNECTED, PeerConnectionState.CONNECTED)
            observer?.onIceConnectionReceivingChange(true)
            channels.forEach { it.moveTo(DataChannel.State.OPEN) }
            for (label in remoteLabels.filter { l -> channels.none { it.label() == l } }) {
                val channel = DataChannel(label, channels.size)
                channels += channel
                channel.moveTo(DataChannel.State.OPEN)
                observer?.onDataChannel(channel)
            }
        }
    }

    private companion object {
        val random = SecureRandom()

        @Volatile var signalingThread: Thread? = null
        val executor = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "signaling_thread").also { it.isDaemon = true; signalingThread = it }
        }

        fun token(length: Int) = (1..length).map { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(62)] }.joinToString("")

        /** Runs [block] on the signaling thread; an exception it throws is reported like an uncaught one. */
        fun post(delayMs: Long = 0, block: () -> Unit) {
            executor.schedule({ guarded(block) }, delayMs, TimeUnit.MILLISECONDS)
        }

        fun sync(block: () -> Unit) {
            if (Thread.currentThread() === signalingThread) return guarded(block)
            try {
                executor.submit(Callable { guarded(block) }).get()
            } catch (e: ExecutionException) {
                throw e.cause ?: e
            }
        }

        fun guarded(block: () -> Unit) {
            try {
                block()
            } catch (t: Throwable) {
                val thread = Thread.currentThread()
                (thread.uncaughtExceptionHandler ?: Thread.getDefaultUncaughtExceptionHandler())?.uncaughtException(thread, t) ?: t.printStackTrace()
            }
        }
    }
}
