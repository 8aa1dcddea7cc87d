package com.velvitix.android.view.activities

import app.audio.request.PushMessageRequest
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.SocketEvent
import org.webrtc.SessionDescription

internal class OfferSdpObserver(val targetUserId: String, dbgLabel: String, val activity: AudioVideoCallActivity) : SdpObserverAdapter(dbgLabel) {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        super.onCreateSuccess(sessionDescription)
        // The local description is applied before the offer is pushed; with no peer connection the
        // offer is still sent.
        activity.getPeerConnection()?.setLocalDescription(SdpObserverAdapter("rht_localSetLocalDesc"), sessionDescription)
        val sdpRequest = activity.getChatRepository().serializeSdp(sessionDescription)
        val offerRequest = PushMessageRequest(
            targetUserId = targetUserId,
            additionalData = mapOf("sdp" to sdpRequest),
            messageType = SocketEvent.SDP_OFFER.event
        )
        // Delivered through signaling as an SDP_OFFER to targetUserId.
        activity.getSignalingRepository().sendPushMessage(offerRequest)
    }
}
