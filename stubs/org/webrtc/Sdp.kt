// Stand-in for WebRTC's Java API (org.webrtc, the media engine), written for this app: session descriptions,
// ICE candidates and constraints as plain values. See PeerConnection.kt for what the stand-in engine does.
package org.webrtc

/** An offer or answer; [description] is the SDP text. */
class SessionDescription(@JvmField val type: Type, @JvmField val description: String) {
    enum class Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        fun canonicalForm(): String = name.lowercase()

        companion object {
            @JvmStatic
            fun fromCanonicalForm(canonical: String): Type = valueOf(canonical.uppercase())
        }
    }
}

/** Told the outcome of createOffer/createAnswer and setLocalDescription/setRemoteDescription. */
interface SdpObserver {
    fun onCreateSuccess(sessionDescription: SessionDescription)
    fun onSetSuccess()
    fun onCreateFailure(error: String)
    fun onSetFailure(error: String)
}

class IceCandidate(@JvmField val sdpMid: String, @JvmField val sdpMLineIndex: Int, @JvmField val sdp: String) {
    override fun toString() = "$sdpMid:$sdpMLineIndex:$sdp"
}

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)

    @JvmField val mandatory: MutableList<KeyValuePair> = ArrayList()
    @JvmField val optional: MutableList<KeyValuePair> = ArrayList()

    /** True when a mandatory or optional entry named [key] (any case) says "true". */
    internal fun isTrue(key: String) = (mandatory + optional).any { it.key.equals(key, true) && it.value == "true" }
}
