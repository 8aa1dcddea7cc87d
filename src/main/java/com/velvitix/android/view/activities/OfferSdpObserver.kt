/*
 * Handles a created SDP offer by installing it as the local description and pushing it to the
 * remote user over the signaling channel.
 */
package com.velvitix.android.view.activities

import app.audio.request.PushMessageRequest
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.chatevents.SocketEvent
import org.webrtc.SessionDescription

internal class OfferSdpObserver(val targetUserId: String, dbgLabel: String, val activity: AudioVideoCallActivity) : SdpObserverAdapter(dbgLabel) {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        super.onCreateSuccess(sessionDescription)
        // If the activity has no peer connection yet, this step is skipped, but the offer is still
        // encoded and sent below.
        activity.peerConnection?.setLocalDescription(SdpObserverAdapter("rht_localSetLocalDesc"), sessionDescription)
        val sdpRequest = activity.audioCallViewModel.encodeSessionDescription(sessionDescription)
        val offerRequest = PushMessageRequest(
            sendToUserId = targetUserId,
            data = mapOf("sdp" to sdpRequest),
            type = SocketEvent.SDP_OFFER.event
        )
        // Goes out as an SDP_OFFER push addressed to targetUserId.
        activity.signalingViewModel.sendMessage(offerRequest)
    }
}
