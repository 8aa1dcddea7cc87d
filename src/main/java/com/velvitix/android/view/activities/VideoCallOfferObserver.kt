package com.velvitix.android.view.activities

import app.audio.request.PushMessageRequest
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.chatevents.SocketEvent
import org.webrtc.SessionDescription

/**
 * Once the local offer is created, it is sent to sendToUserId as an SDP_OFFER push message.
 */
internal class VideoCallOfferObserver(
    private val sendToUserId: String,
    label: String,
    private val activity: DummyVideoCallActivity,
) : SdpObserverAdapter(label) {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        super.onCreateSuccess(sessionDescription)
        // With no peer connection the local description is skipped, but the offer is still pushed
        // below.
        DummyVideoCallActivity.peerConnectionOf(activity)?.setLocalDescription(
            SdpObserverAdapter("rht_localSetLocalDesc"), sessionDescription
        )
        val sdpString = DummyVideoCallActivity.callViewModelOf(activity).sdpToString(sessionDescription)

        val pushMessageRequest =
            PushMessageRequest(
                sendToUserId, HashMap<String, Any?>().apply {
                    set("sdp", sdpString)
                }, SocketEvent.SDP_OFFER.event
            )
        DummyVideoCallActivity.webRtcViewModelOf(activity).sendPushMessage(pushMessageRequest)
    }
}
