// Stand-in for WebRTC's Java API (org.webrtc, the media engine), written for this app: the factory, codec
// factories, EGL context and network monitor. No native library is loaded; see PeerConnection.kt.
package org.webrtc

import android.content.Context

/**
 * The factory only creates in-memory tracks, sources and connections. Its builder setters ignore
 * their arguments, unlike WebRTC, which applies the options and codec factories. initialize here
 * only sets the flag that createPeerConnectionFactory checks.
 */
class PeerConnectionFactory private constructor() {
    class InitializationOptions private constructor(val applicationContext: Context, val enableInternalTracer: Boolean) {
        class Builder internal constructor(private val applicationContext: Context) {
            private var enableInternalTracer = false
            fun setEnableInternalTracer(enable: Boolean): Builder = apply { enableInternalTracer = enable }
            fun createInitializationOptions() = InitializationOptions(applicationContext, enableInternalTracer)
        }

        companion object {
            @JvmStatic
            fun builder(applicationContext: Context) = Builder(applicationContext)
        }
    }

    class Options {
        @JvmField var networkIgnoreMask = 0
        @JvmField var disableEncryption = false
        @JvmField var disableNetworkMonitor = false
    }

    class Builder internal constructor() {
        fun setOptions(options: Options?): Builder = this
        fun setVideoEncoderFactory(factory: VideoEncoderFactory?): Builder = this
        fun setVideoDecoderFactory(factory: VideoDecoderFactory?): Builder = this

        fun createPeerConnectionFactory(): PeerConnectionFactory {
            check(initialized) { "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory." }
            return PeerConnectionFactory()
        }
    }

    fun createAudioSource(constraints: MediaConstraints?) = AudioSource()
    fun createAudioTrack(id: String, source: AudioSource?) = AudioTrack(id)
    fun createVideoSource(isScreencast: Boolean) = VideoSource()
    fun createVideoTrack(id: String, source: VideoSource?) = VideoTrack(id)
    fun createLocalMediaStream(label: String) = MediaStream(label)

    /**
     * This stub never returns null. WebRTC returns null when the native connection cannot be
     * created.
     */
    fun createPeerConnection(rtcConfig: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer?): PeerConnection? =
        PeerConnection(rtcConfig, observer)

    fun dispose() {}

    companion object {
        @Volatile private var initialized = false

        @JvmStatic
        fun initialize(options: InitializationOptions) { initialized = true }

        @JvmStatic
        fun builder() = Builder()
    }
}

interface VideoEncoderFactory
interface VideoDecoderFactory

class DefaultVideoEncoderFactory(
    eglContext: EglBase.Context?, enableIntelVp8Encoder: Boolean, enableH264HighProfile: Boolean,
) : VideoEncoderFactory

class DefaultVideoDecoderFactory(eglContext: EglBase.Context?) : VideoDecoderFactory
class SoftwareVideoEncoderFactory : VideoEncoderFactory
class SoftwareVideoDecoderFactory : VideoDecoderFactory

/** An EGL context in name only: nothing is rendered. */
interface EglBase {
    interface Context {
        fun getNativeEglContext(): Long
    }

    val eglBaseContext: Context
    fun release()

    companion object {
        @JvmStatic
        fun create(): EglBase = object : EglBase {
            override val eglBaseContext = object : Context {
                override fun getNativeEglContext() = 0L
            }
            override fun release() {}
        }
    }
}

/** No network monitoring is started, so the connection type stays unknown, which the real class counts as online. */
class NetworkMonitor private constructor() {
    companion object {
        @JvmStatic
        fun isOnline(): Boolean = true
    }
}
