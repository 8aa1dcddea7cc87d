/*
 * Concrete participant built with a peer id; a null name throws.
 */
package app.call.webrtc

class AliasedParticipant(peerId: String?, participantName: String?) : Participant(peerId, participantName!!) {
}
