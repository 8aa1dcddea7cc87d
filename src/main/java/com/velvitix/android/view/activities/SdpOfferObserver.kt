/*
 * After WebRTC creates an SDP offer, installs it as the local description on the activity's peer
 * connection. It then encodes the offer through callViewModel and pushes it to the target user
 * under the SDP_OFFER socket event via webRtcViewModel.
 */
package com.velvitix.android.view.activities

import app.audio.request.PushMessageRequest
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.chatevents.SocketEvent
import org.webrtc.SessionDescription

/**
 * Observer for SDP offer creation
 */
class SdpOfferObserver(
    private val sendToUserId: String,
    sdpLogTag: String,
    private val activity: ScheduleAudioVideoCallActivity
) : SdpObserverAdapter(sdpLogTag) {

    override fun onCreateSuccess(description: SessionDescription) {
        super.onCreateSuccess(description)
        // With no peer connection, the local description is skipped but the offer is still sent.
        activity.peerConnection
            ?.setLocalDescription(SdpObserverAdapter("rht_localSetLocalDesc"), description)
        
        val sdp = activity.callViewModel.encodeSessionDescription(description)
        val request = PushMessageRequest(
            sendToUserId,
            mapOf("sdp" to sdp),
            SocketEvent.SDP_OFFER.event
        )
        activity.webRtcViewModel.sendMessage(request)
    }

}
