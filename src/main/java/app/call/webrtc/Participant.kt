/*
 * Holds per-peer call state: a name, an optional peer id, a WebRTC connection, an audio track,
 * pending ICE candidates and a media index.
 */
package app.call.webrtc

import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

abstract class Participant(val participantName: String) {
  val iceCandidateList = arrayListOf<IceCandidate>()
  var peerId: String? = null
  var peerConnection: PeerConnection? = null
  var audioTrack: AudioTrack? = null
  var mediaIndex = 0

  constructor(peerId: String?, participantName: String) : this(participantName) {
    this.peerId = peerId
  }

  /**
   * A null connection makes this a no-op, and overrides extend it.
   */
  open fun close() {
    try {
      peerConnection?.close()
    } catch (exception: IllegalStateException) {
      exception.message!!
    }
  }
}
