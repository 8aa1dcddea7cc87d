// Stand-in for WebRTC's Java API (org.webrtc, the media engine), written for this app: a data channel that opens
// when its peer connection reaches CONNECTED and closes with it. There is no transport, so what is sent reaches no
// peer and no message ever arrives.
package org.webrtc

import java.nio.ByteBuffer

class DataChannel internal constructor(private val label: String, private val id: Int) {
    class Init {
        @JvmField var ordered = true
        @JvmField var maxRetransmitTimeMs = -1
        @JvmField var maxRetransmits = -1
        @JvmField var protocol = ""
        @JvmField var negotiated = false
        @JvmField var id = -1
    }

    class Buffer(@JvmField val data: ByteBuffer, @JvmField val binary: Boolean)

    interface Observer {
        fun onBufferedAmountChange(previousAmount: Long)
        fun onStateChange()
        fun onMessage(buffer: Buffer)
    }

    enum class State { CONNECTING, OPEN, CLOSING, CLOSED }

    @Volatile private var state = State.CONNECTING
    @Volatile private var observer: Observer? = null

    fun label(): String = label
    fun id(): Int = id
    fun state(): State = state
    fun bufferedAmount(): Long = 0
    fun registerObserver(observer: Observer?) { this.observer = observer }
    fun unregisterObserver() { observer = null }

    /** True while the channel is open (the data goes nowhere), false otherwise. */
    fun send(buffer: Buffer): Boolean = state == State.OPEN

    fun close() = moveTo(State.CLOSED)
    fun dispose() { observer = null; state = State.CLOSED }

    internal fun moveTo(next: State) {
        if (state == next || state == State.CLOSED) return
        state = next
        observer?.onStateChange()
    }
}
