// Stand-in for WebRTC's Java API (org.webrtc, the media engine), written for this app: tracks, sources,
// streams, a camera that reports two devices but captures no frames, and a renderer view that draws nothing.
// No audio or video is ever captured, sent, received or shown.
package org.webrtc

import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.util.UUID

/**
 * Tracks, sources, streams, senders and receivers here only keep their own fields in memory. In
 * WebRTC each of them wraps a native object, so dispose and the setters act on the media engine;
 * here they reach no engine.
 */
abstract class MediaStreamTrack internal constructor(private val id: String, private val kind: String) {
    enum class State { LIVE, ENDED }
    enum class MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

    @Volatile private var enabled = true
    @Volatile private var state = State.LIVE

    fun id(): String = id
    fun kind(): String = kind
    fun enabled(): Boolean = enabled
    /**
     * This stub always returns true. WebRTC returns what the native track reports.
     */
    fun setEnabled(enable: Boolean): Boolean { enabled = enable; return true }
    fun state(): State = state
    open fun dispose() { state = State.ENDED }

    companion object {
        const val AUDIO_TRACK_KIND = "audio"
        const val VIDEO_TRACK_KIND = "video"
    }
}

class AudioTrack internal constructor(id: String) : MediaStreamTrack(id, AUDIO_TRACK_KIND) {
    /**
     * This stub ignores the volume. WebRTC applies it to the remote track's playout.
     */
    fun setVolume(volume: Double) {}
}

/** Keeps its sinks; no frame ever reaches them. */
class VideoTrack internal constructor(id: String) : MediaStreamTrack(id, VIDEO_TRACK_KIND) {
    private val sinks = LinkedHashSet<VideoSink>()
    fun addSink(sink: VideoSink?) { if (sink != null) synchronized(sinks) { sinks.add(sink) } }
    fun removeSink(sink: VideoSink?) { synchronized(sinks) { sinks.remove(sink) } }
}

class VideoFrame(val rotatedWidth: Int, val rotatedHeight: Int, val rotation: Int, val timestampNs: Long)

interface VideoSink {
    fun onFrame(frame: VideoFrame)
}

open class MediaSource internal constructor() {
    enum class State { INITIALIZING, LIVE, ENDED, MUTED }

    /**
     * This stub always reports LIVE. WebRTC reads the state of the native source.
     */
    fun state(): State = State.LIVE
    open fun dispose() {}
}

class AudioSource internal constructor() : MediaSource()

class VideoSource internal constructor() : MediaSource() {
    /** What a capturer reports to; the stand-in source ignores frames. */
    val capturerObserver: CapturerObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) {}
        override fun onCapturerStopped() {}
        override fun onFrameCaptured(frame: VideoFrame) {}
    }
}

interface CapturerObserver {
    fun onCapturerStarted(success: Boolean)
    fun onCapturerStopped()
    fun onFrameCaptured(frame: VideoFrame)
}

interface VideoCapturer {
    val isScreencast: Boolean
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, applicationContext: Context?, capturerObserver: CapturerObserver?)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun changeCaptureFormat(width: Int, height: Int, framerate: Int)
    fun dispose()
}

interface CameraVideoCapturer : VideoCapturer {
    interface CameraEventsHandler {
        fun onCameraError(errorDescription: String?) {}
        fun onCameraOpening(cameraName: String?) {}
        fun onFirstFrameAvailable() {}
        fun onCameraClosed() {}
    }
}

interface CameraEnumerator {
    val deviceNames: Array<String>
    fun isFrontFacing(deviceName: String): Boolean
    fun isBackFacing(deviceName: String): Boolean
    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer?
}

/** A phone's two cameras, named as the real Camera1 enumerator names them; their capturers deliver no frames. */
class Camera1Enumerator @JvmOverloads constructor(private val captureToTexture: Boolean = true) : CameraEnumerator {
    override val deviceNames = arrayOf("Camera 1, Facing front, Orientation 270", "Camera 0, Facing back, Orientation 90")
    override fun isFrontFacing(deviceName: String) = deviceName.contains("Facing front")
    override fun isBackFacing(deviceName: String) = deviceName.contains("Facing back")
    override fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer? =
        if (deviceName in deviceNames) StandInCameraCapturer(deviceName, eventsHandler) else null
}

/** Opens no camera: start/stop are reported to the observer and the events handler, no frame follows. */
internal class StandInCameraCapturer(
    private val name: String,
    private val events: CameraVideoCapturer.CameraEventsHandler?,
) : CameraVideoCapturer {
    private var observer: CapturerObserver? = null
    private var capturing = false
    override val isScreencast = false

    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, applicationContext: Context?, capturerObserver: CapturerObserver?) {
        observer = capturerObserver
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        capturing = true
        events?.onCameraOpening(name)
        observer?.onCapturerStarted(true)
    }

    override fun stopCapture() {
        if (!capturing) return
        capturing = false
        observer?.onCapturerStopped()
        events?.onCameraClosed()
    }

    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {}
    override fun dispose() = stopCapture()
}

/** Holds no texture or thread. */
class SurfaceTextureHelper private constructor(val threadName: String?) {
    fun dispose() {}

    companion object {
        @JvmStatic
        fun create(threadName: String?, sharedContext: EglBase.Context?): SurfaceTextureHelper = SurfaceTextureHelper(threadName)
    }
}

class MediaStream internal constructor(private val id: String) {
    @JvmField val audioTracks: MutableList<AudioTrack> = ArrayList()
    @JvmField val videoTracks: MutableList<VideoTrack> = ArrayList()

    fun getId(): String = id
    fun addTrack(track: AudioTrack?): Boolean = track != null && audioTracks.add(track)
    fun addTrack(track: VideoTrack?): Boolean = track != null && videoTracks.add(track)
    fun removeTrack(track: AudioTrack?): Boolean = audioTracks.remove(track)
    fun removeTrack(track: VideoTrack?): Boolean = videoTracks.remove(track)
    /**
     * This stub does nothing here. WebRTC also disposes the stream's tracks and frees the native
     * stream.
     */
    fun dispose() {}
    override fun toString() = "[$id:A=${audioTracks.size}:V=${videoTracks.size}]"
}

class RtpSender internal constructor(@Volatile internal var track: MediaStreamTrack?) {
    /**
     * This stub uses a random UUID. WebRTC takes the sender id from the native sender.
     */
    private val id = UUID.randomUUID().toString()
    fun id(): String = id
    fun track(): MediaStreamTrack? = track
}

class RtpReceiver internal constructor(private val track: MediaStreamTrack) {
    fun id(): String = track.id()
    fun track(): MediaStreamTrack = track
}

class RtpTransceiver internal constructor(
    private val mediaType: MediaStreamTrack.MediaType,
    val sender: RtpSender,
    val receiver: RtpReceiver,
    var direction: RtpTransceiverDirection,
) {
    enum class RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    /** The m-line this transceiver was negotiated on, null before it is. */
    @Volatile var mid: String? = null
        internal set

    fun getMediaType(): MediaStreamTrack.MediaType = mediaType
    fun isStopped(): Boolean = direction == RtpTransceiverDirection.STOPPED
    fun stop() { direction = RtpTransceiverDirection.STOPPED }
}

/** A plain view where a real renderer would draw video: it keeps its settings and draws nothing. */
class SurfaceViewRenderer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), VideoSink {
    var isMirrored = false
        private set
    var initialized = false
        private set

    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) { initialized = true }
    fun setMirror(mirror: Boolean) { isMirrored = mirror }
    fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {}
    fun setEnableHardwareScaler(enabled: Boolean) {}
    fun release() { initialized = false }
    override fun onFrame(frame: VideoFrame) {}
}

class RendererCommon private constructor() {
    interface RendererEvents {
        fun onFirstFrameRendered()
        fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int)
    }
}
